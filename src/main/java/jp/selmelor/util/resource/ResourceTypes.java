package jp.selmelor.util.resource;

/**
 * Resource types, named as Resources.getIdentifier expects them.
 */
public final class ResourceTypes {

    public enum Type {
        string, drawable
    }
}
