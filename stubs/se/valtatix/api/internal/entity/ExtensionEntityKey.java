// Stand-in for the maker's API client library (see README): the key of an extension entity.
package se.valtatix.api.internal.entity;

public final class ExtensionEntityKey {
    private final String key;

    public ExtensionEntityKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
