/*
 * Holds shared option and path arrays for NIO file calls, so varargs parameters can be given
 * ready-made arrays instead of new ones per call.
 */
package app.files;

import java.nio.file.CopyOption;
import java.nio.file.FileVisitOption;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileAttribute;

public abstract class FileConstants {
    public static final OpenOption[] appendOptions;
    public static final LinkOption[] noFollowLinkOptions;
    public static final CopyOption[] noCopyOptions = new CopyOption[0];
    public static final LinkOption[] noLinkOptions = new LinkOption[0];
    public static final OpenOption[] noOpenOptions = new OpenOption[0];
    public static final Path[] noPaths = new Path[0];
    public static final FileVisitOption[] noVisitOptions = new FileVisitOption[0];
    public static final FileAttribute[] noFileAttributes = new FileAttribute[0];
    public static final PathOption[] noPathOptions = new PathOption[0];
    public static final LinkOption nullLinkOption = null;
    /**
     * Creates a missing file and cuts an existing one to zero length, so writes replace old
     * content.
     */
    public static final OpenOption[] writeOptions = {StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING};

    static {
        // Unlike writeOptions, keeps existing content and places each write at the end of the
        // file.
        appendOptions = new OpenOption[]{StandardOpenOption.CREATE, StandardOpenOption.APPEND};
        noFollowLinkOptions = new LinkOption[]{LinkOption.NOFOLLOW_LINKS};
    }
}
