// Stand-in for the SDK's INI model: sections of key=value lines, loaded from a file and saved back; true makes section and key names case-insensitive.
package com.melmerio.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class IniProperties {
    private final boolean ignoreCase;
    /** Section key -> { section name, then key -> {key name, value} }. */
    private final Map<String, Map<String, String[]>> sections = new LinkedHashMap<>();
    private final Map<String, String> names = new LinkedHashMap<>();

    public IniProperties(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    private String keyOf(String s) {
        return ignoreCase ? s.toLowerCase() : s;
    }

    public void load(File f) throws IOException {
        String sec = null;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String s = line.trim();
            if (s.isEmpty() || s.startsWith(";") || s.startsWith("#")) continue;
            if (s.startsWith("[") && s.endsWith("]")) {
                sec = s.substring(1, s.length() - 1).trim();
                if (!hasSection(sec)) addSection(sec);
            } else if (sec != null && s.indexOf('=') > 0) {
                int i = s.indexOf('=');
                set(sec, s.substring(0, i).trim(), s.substring(i + 1).trim());
            }
        }
    }

    public String get(String sec, String key) {
        Map<String, String[]> m = sections.get(keyOf(sec));
        String[] e = m == null ? null : m.get(keyOf(key));
        return e == null ? null : e[1];
    }

    public boolean hasSection(String sec) {
        return sections.containsKey(keyOf(sec));
    }

    public void addSection(String sec) {
        sections.put(keyOf(sec), new LinkedHashMap<>());
        names.put(keyOf(sec), sec);
    }

    public void set(String sec, String key, String value) {
        if (!hasSection(sec)) addSection(sec);
        Map<String, String[]> m = sections.get(keyOf(sec));
        String[] e = m.get(keyOf(key));
        if (e != null) e[1] = value;
        else m.put(keyOf(key), new String[]{key, value});
    }

    public void save(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Map<String, String[]>> s : sections.entrySet()) {
            sb.append('[').append(names.get(s.getKey())).append("]\n");
            for (String[] e : s.getValue().values()) sb.append(e[0]).append('=').append(e[1]).append('\n');
        }
        Files.write(Paths.get(path), sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
