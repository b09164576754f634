package de.melnetra.gui.animations;

/** A value that eases toward its target over time; speed is how fast (per second). */
public final class Animation {
    private final float speed;
    private float value, target;
    private long last = System.nanoTime();

    public Animation(float start, float speed) {
        this.value = this.target = start;
        this.speed = speed;
    }

    public float get() {
        long now = System.nanoTime();
        float step = 1 - (float) Math.exp(-speed * (now - last) / 1e9);
        last = now;
        value += (target - value) * step;
        if (Math.abs(target - value) < 0.001f) value = target;
        return value;
    }

    public void setTarget(float target) {
        get();
        this.target = target;
    }

    public void snap(float value) {
        this.value = this.target = value;
        last = System.nanoTime();
    }

    public static float easeOutCubic(float t) {
        float inv = 1 - t;
        return 1 - inv * inv * inv;
    }
}
