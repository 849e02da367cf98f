/*
 * Stores header lines as two index-aligned lists of names and values, so both order and repeated
 * names survive. add appends, remove deletes every match and get returns the first match. All
 * three compare names without regard to case.
 */
package app.proxy.util.http;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP header lines in order; a name may repeat, and names match without regard to case.
 */
public class Headers {

    /**
     * Index i in names pairs with index i in values, so every change must touch both lists.
     */
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public int size() {
        return names.size();
    }

    public String name(int index) {
        return names.get(index);
    }

    public String value(int index) {
        return values.get(index);
    }

    public void add(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void addAll(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            add(headers.name(i), headers.value(i));
        }
    }

    /** Removes every line with this name. */
    public void remove(String name) {
        // Walking backward means a removal never shifts an index that is still to be checked.
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).equalsIgnoreCase(name)) {
                names.remove(i);
                values.remove(i);
            }
        }
    }

    /** The first value under this name, or null. */
    public String get(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return values.get(i);
            }
        }
        return null;
    }
}
