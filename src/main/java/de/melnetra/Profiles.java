package de.melnetra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

/** Named config profiles; the active one's name is kept in {@code active.txt} across starts. */
public final class Profiles {
    private final Path dir;
    private final Config config;
    private String active = "default";

    Profiles(Path dir, Config config) {
        this.dir = dir;
        this.config = config;
        try {
            active = Files.readString(dir.resolve("active.txt")).trim();
        } catch (IOException ignored) {
            // first start: the default profile
        }
    }

    public String getActive() { return active; }

    public List<String> names() {
        TreeSet<String> names = new TreeSet<>(List.of(active));
        try (Stream<Path> files = Files.list(dir)) {
            files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".json"))
                    .forEach(n -> names.add(n.substring(0, n.length() - 5)));
        } catch (IOException ignored) {
            // no profiles saved yet
        }
        return List.copyOf(names);
    }

    public void switchTo(String name) {
        config.save(active);
        active = name;
        Config.write(dir.resolve("active.txt"), name);
        config.load(name);
    }

    public void create() {
        List<String> names = names();
        int n = 1;
        while (names.contains("Profile " + n)) n++;
        switchTo("Profile " + n);
    }
}
