/*
 * Plain holder of one list entry's fields. Each field has a getter and a setter, except
 * recipients, which can only be set. Nothing is checked or converted, so values read back as
 * stored, and unset fields stay null or zero.
 */
package unnamed;

/**
 * The list form of a PushMailProfile, made by PushMailProfile.toBundle.
 */
public final class ItemEntry {
    private String accountName;
    private int accountId;
    private byte type;
    private byte flags;
    private int sortOrder;
    private int priority;
    private String sender;
    /**
     * ChapterCanvas draws this as the row text and passes it to the viewer as its title.
     */
    private String subject;
    private String recipients;
    /**
     * ChapterCanvas opens the file at this URL; the extension at its end, in any letter case,
     * picks the viewer.
     */
    private String path;

    public final String getAccountName() {
        return this.accountName;
    }

    public final void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public final int getAccountId() {
        return this.accountId;
    }

    public final void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public final byte getType() {
        return this.type;
    }

    public final void setType(byte type) {
        this.type = type;
    }

    public final byte getFlags() {
        return this.flags;
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    public final int getSortOrder() {
        return this.sortOrder;
    }

    public final void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final String getSender() {
        return this.sender;
    }

    public final void setSender(String sender) {
        this.sender = sender;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
