/*
 * Tags which of the three archive actions a flow is performing.
 */
package app.archive;

public enum ArchiveActionType {
    TYPE_DOWN, TYPE_USE, TYPE_UPLOAD
}
