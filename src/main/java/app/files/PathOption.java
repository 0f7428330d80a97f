package app.files;

/** An option for a path operation; FileConstants shares its empty array. */
public interface PathOption {
}
