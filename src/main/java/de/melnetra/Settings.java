package de.melnetra;

/** The mod's settings; stored in the active profile by {@link Config}. */
public final class Settings {
    public final Toggle showCosmetics = new Toggle(true);
    public final Keybind menuKeybind = new Keybind(344);

    public static final class Toggle {
        private boolean enabled;

        Toggle(boolean enabled) { this.enabled = enabled; }

        public boolean isEnabled() { return enabled; }

        public void set(boolean enabled) { this.enabled = enabled; }

        public void toggle() { enabled = !enabled; }
    }

    public static final class Keybind {
        private int key;

        Keybind(int key) { this.key = key; }

        public int getKey() { return key; }

        public void set(int key) { this.key = key; }
    }
}
