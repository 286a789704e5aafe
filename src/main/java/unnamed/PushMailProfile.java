/*
 * Holds the fields of one push-mail item and converts it to and from an ItemEntry. The no-argument
 * constructor starts an empty profile, and the ItemEntry constructor fills only part of one.
 * toBundle writes the profile back into a new ItemEntry, capping the subject and the recipient
 * list at about 64 characters. Bit operations on the single flags byte hold the enabled state, a
 * three-bit group and a pending-sync mark. copy makes a field-by-field duplicate.
 */
package unnamed;

/**
 * Holds one push-mail item and converts it to and from an ItemEntry. Bit 0 of flags means
 * disabled, bits 1 to 3 are read by getFlagBits, and bit 4 is set and cleared by markPendingSync.
 */
public final class PushMailProfile {
    private String accountName;
    private int accountId;
    private byte type;
    private byte flags;
    private int sortOrder;
    private int priority;
    private String subject;
    private String toAddress;
    private String ccAddress;
    private String fromName;
    private String replyTo;
    private String sender;
    private String path;
    private Attachment[] attachments;
    private String body;
    private String remark;

    /**
     * A new profile starts with bit 0 of flags set, so isEnabled is false until
     * setEnabledFlag(true) is called. Priority starts at 1, and the second assignment to path is
     * the one that remains.
     */
    public PushMailProfile() {
        this.type = 0;
        this.subject = "";
        this.toAddress = "";
        this.ccAddress = "";
        this.fromName = "";
        this.replyTo = "";
        this.sender = "";
        this.path = "";
        this.attachments = null;
        this.body = "";
        this.remark = "";
        this.priority = 1;
        this.path = "/phone/PushMail/";
        this.flags = 1;
    }

    /**
     * Eight fields come from the entry: account name, id, type, flags, sort order, priority,
     * sender and path. Subject, addresses, body and remark keep the empty strings set above and
     * attachments stays null, so a profile rebuilt from toBundle's output has no subject or
     * recipients.
     */
    public PushMailProfile(ItemEntry entry) {
        this.type = 0;
        this.subject = "";
        this.toAddress = "";
        this.ccAddress = "";
        this.fromName = "";
        this.replyTo = "";
        this.sender = "";
        this.path = "";
        this.attachments = null;
        this.body = "";
        this.remark = "";
        this.accountName = entry.getAccountName();
        this.accountId = entry.getAccountId();
        this.type = entry.getType();
        this.flags = entry.getFlags();
        this.sortOrder = entry.getSortOrder();
        this.priority = entry.getPriority();
        this.sender = entry.getSender();
        this.path = entry.getPath();
    }

    public final void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public final void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public final void setType(byte type) {
        this.type = type;
    }

    public final void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public final void setCcAddress(String ccAddress) {
        this.ccAddress = ccAddress;
    }

    public final void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public final void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public final void setSender(String sender) {
        this.sender = sender;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    // Bit 0 set means disabled.
    public final void setEnabledFlag(boolean enabled) {
        if (enabled) {
            // 254 keeps bits 1 to 7 and clears bit 0, which marks the item enabled.
            this.flags = (byte)(this.flags & 254);
        } else {
            this.flags = (byte)(this.flags | 1);
        }

    }

    /**
     * Example: flags 0x11 (disabled, pending) with bits 0x04 becomes 0x05, so the pending mark is
     * gone. Bits outside 1 to 3 in bits are stored, but getFlagBits does not return them.
     */
    public final void setFlagBits(byte bits) {
        // Only bit 0 (the enabled state) survives. Every other bit, including bit 4 from
        // markPendingSync, is replaced by bits.
        this.flags = (byte)(this.flags & 1 | bits);
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setAttachments(Attachment[] attachments) {
        this.attachments = attachments;
    }

    /**
     * Copies account, type, flags, sort order, priority, sender and path into a new ItemEntry,
     * then adds the capped subject and recipient list. Body, reply-to, from name, remark and
     * attachments are not written.
     */
    public final ItemEntry toBundle() {
        ItemEntry entry = new ItemEntry();
        entry.setAccountName(this.accountName);
        entry.setAccountId(this.accountId);
        entry.setType(this.type);
        entry.setFlags(this.flags);
        entry.setSortOrder(this.sortOrder);
        entry.setPriority(this.priority);
        entry.setSender(this.sender);
        // A subject longer than 64 characters keeps only its first 64; null is passed through
        // unchanged.
        if (this.subject != null && this.subject.length() > 64) {
            entry.setSubject(this.subject.substring(0, 64));
        } else {
            entry.setSubject(this.subject);
        }

        String recipients;
        // Types 10, 11, 14, 15, 16 and 17 take their list from ccAddress; every other type uses
        // toAddress.
        if (this.type != 16 && this.type != 11 && this.type != 14 && this.type != 15 && this.type != 17 && this.type != 10) {
            recipients = this.toAddress;
        } else {
            recipients = this.ccAddress;
        }

        // Fit the recipient list into 64 characters, closing addresses that get cut off.
        if (recipients != null && recipients.trim().length() > 0) {
            // used counts the characters put in buffer, and remaining is what is left of the 64.
            int used = 0;
            int remaining = 64;
            StringBuffer buffer = new StringBuffer();
            String[] addresses = DrawUtil.splitRecipients(recipients);
            if (addresses != null && addresses.length > 0) {
                // The loop ends after the last address or once fewer than 2 characters remain.
                for(int index = 0; index < addresses.length && remaining > 1; ++index) {
                    // An address longer than the room left is cut to remaining characters and then
                    // closed. Example: with used at 50, remaining is 14; a 21-character address
                    // starting with '<' adds its first 14 characters plus '>', used becomes 65,
                    // then 66 after ';', and the loop ends.
                    if (addresses[index].length() > remaining) {
                        String part = addresses[index].substring(0, remaining);
                        // If the cut part of a quoted name already reaches the opening of the
                        // angle address, only '>' is needed. Otherwise the last kept character is
                        // dropped and a closing quote with empty angle brackets is added, which is
                        // part.length() + 2 characters.
                        if (addresses[index].startsWith("\"")) {
                            if (part.indexOf("\"<") >= 0) {
                                buffer.append(part);
                                buffer.append(">");
                                used += part.length() + 1;
                            } else {
                                buffer.append(part.substring(0, part.length() - 1)).append("\"<>");
                                used += part.length() + 2;
                            }
                        } else if (addresses[index].startsWith("<")) {
                            buffer.append(part);
                            buffer.append(">");
                            used += part.length() + 1;
                        }
                    } else {
                        buffer.append(addresses[index]);
                        used += addresses[index].length();
                    }

                    buffer.append(";");
                    ++used;
                    remaining = 64 - used;
                }
            }

            // If nothing was appended, the entry's recipient field is left as it was.
            if (buffer.length() > 0) {
                entry.setRecipients(buffer.toString());
            }
        }

        entry.setPath(this.path);
        return entry;
    }

    public final String getAccountName() {
        return this.accountName;
    }

    public final int getAccountId() {
        return this.accountId;
    }

    public final byte getType() {
        return this.type;
    }

    public final int getSortOrder() {
        return this.sortOrder;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final String getToAddress() {
        return this.toAddress;
    }

    public final String getCcAddress() {
        return this.ccAddress;
    }

    public final String getFromName() {
        return this.fromName;
    }

    public final String getReplyTo() {
        return this.replyTo;
    }

    public final String getSender() {
        return this.sender;
    }

    public final String getBody() {
        return this.body;
    }

    public final String getPath() {
        return this.path;
    }

    public final boolean isEnabled() {
        // Enabled means bit 0 is clear: flags 0x10 gives true, 0x11 gives false.
        return (this.flags & 1) != 1;
    }

    public final byte getFlagBits() {
        // 14 masks bits 1 to 3, so flags 27 (0x1B) gives 10 (0x0A).
        return (byte)(this.flags & 14);
    }

    /**
     * Replaces every "&nbsp;" with a space, so "a&nbsp;&nbsp;b" becomes "a  b". A null remark
     * gives null.
     */
    public final String getPlainRemark() {
        String text = this.remark;
        String entity = "&nbsp;";
        String space = " ";
        if (text != null) {
            StringBuffer buffer = new StringBuffer("");

            int index;
            // Each pass appends the text before the first entity plus a space and carries on with
            // what follows, so the loop ends once no entity remains.
            while((index = text.indexOf(entity)) != -1) {
                String head = text.substring(0, index);
                String rest = text.substring(index + entity.length());
                buffer.append(head).append(space);
                text = rest;
            }

            buffer.append(text);
            return buffer.toString();
        } else {
            return null;
        }
    }

    public final Attachment[] getAttachments() {
        return this.attachments;
    }

    /**
     * Every field of the new profile is overwritten, including flags, so none of the no-argument
     * constructor's defaults survive. The copy holds the same attachments array and the same
     * strings as the original.
     */
    public final PushMailProfile copy() {
        PushMailProfile profile = new PushMailProfile();
        profile.accountName = this.accountName;
        profile.accountId = this.accountId;
        profile.subject = this.subject;
        profile.remark = this.remark;
        profile.attachments = this.attachments;
        profile.flags = this.flags;
        profile.sortOrder = this.sortOrder;
        profile.priority = this.priority;
        profile.type = this.type;
        profile.sender = this.sender;
        profile.toAddress = this.toAddress;
        profile.ccAddress = this.ccAddress;
        profile.replyTo = this.replyTo;
        profile.fromName = this.fromName;
        profile.path = this.path;
        profile.body = this.body;
        return profile;
    }

    public final void markPendingSync(boolean pending) {
        // Sets or clears bit 4 (value 16).
        if (pending) {
            this.flags = (byte)(this.flags | 16);
        } else {
            // 239 keeps every bit except bit 4.
            this.flags = (byte)(this.flags & 239);
        }
    }
}
