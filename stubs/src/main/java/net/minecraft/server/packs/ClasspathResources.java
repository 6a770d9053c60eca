// Stand-in of the game's resource and data pack loading: finds assets/ and data/ files on the class
// path (folders and jars), as the game finds them in the mods' jars.
package net.minecraft.server.packs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public final class ClasspathResources {
    /** The class path does not change while the game runs, so each search is made once. */
    private static final Map<String, List<String>> FOUND = new ConcurrentHashMap<>();

    private ClasspathResources() {
    }

    /** Paths of the resources whose whole path matches the pattern, sorted. */
    public static List<String> find(Pattern pattern) {
        return FOUND.computeIfAbsent(pattern.pattern(), key -> search(pattern));
    }

    private static List<String> search(Pattern pattern) {
        TreeSet<String> found = new TreeSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry);
            try {
                if (file.isDirectory()) {
                    walk(file, "", pattern, found);
                } else if (file.isFile() && file.getName().endsWith(".jar")) {
                    try (JarFile jar = new JarFile(file)) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            String name = entries.nextElement().getName();
                            if (pattern.matcher(name).matches()) {
                                found.add(name);
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return List.copyOf(found);
    }

    private static void walk(File folder, String prefix, Pattern pattern, TreeSet<String> found) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String path = prefix + child.getName();
            if (child.isDirectory()) {
                if (path.equals("assets") || path.equals("data") || path.startsWith("assets/") || path.startsWith("data/")) {
                    walk(child, path + "/", pattern, found);
                }
            } else if (pattern.matcher(path).matches()) {
                found.add(path);
            }
        }
    }

    /** Every copy of the resource on the class path. */
    public static List<URL> all(String path) {
        try {
            return java.util.Collections.list(ClassLoader.getSystemClassLoader().getResources(path));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static boolean exists(String path) {
        return ClassLoader.getSystemResource(path) != null;
    }

    public static InputStream open(String path) throws IOException {
        URL url = ClassLoader.getSystemResource(path);
        if (url == null) {
            throw new IOException("No resource " + path);
        }
        return url.openStream();
    }
}
