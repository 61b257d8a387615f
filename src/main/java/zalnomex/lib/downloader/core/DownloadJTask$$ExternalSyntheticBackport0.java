/*
 * Declares an empty final class in the downloader core package, with no members.
 */
package zalnomex.lib.downloader.core;

public final class DownloadJTask$$ExternalSyntheticBackport0 {
}
