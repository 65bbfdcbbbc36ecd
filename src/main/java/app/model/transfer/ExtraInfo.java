package app.model.transfer;

import java.io.Serializable;

/**
 * Adds seven string fields to BaseRecord. All start null.
 */
public class ExtraInfo extends BaseRecord implements Serializable {


    public String subject;
    /**
     * detail has a setter but no getter, so it is read through the public field.
     */
    public String detail;
    public String category;
    public String note;
    public String tag;
    public String rank;
    public String groupName;


    public ExtraInfo() {}

    public String getCategory() { return category; }

    public String getSubject() { return subject; }

    public String getRank() { return rank; }

    public String getNote() { return note; }

    public String getGroupName() { return groupName; }

    public String getTag() { return tag; }

    public void setCategory(String category) { this.category = category; }

    public void setSubject(String subject) { this.subject = subject; }

    public void setRank(String rank) { this.rank = rank; }

    public void setNote(String note) { this.note = note; }

    public void setGroupName(String groupName) { this.groupName = groupName; }

    public void setTag(String tag) { this.tag = tag; }

    public void setDetail(String detail) { this.detail = detail; }
}
