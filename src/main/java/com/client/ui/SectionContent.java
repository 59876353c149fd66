/*
 * Describes one entry of a sectioned contact list: either a letter header or a contact row that
 * points at a contact by index, plus a checked flag.
 */
package com.client.ui;

/**
 * 联系人展示内容（部分的标签，字母）
 *
 */
public class SectionContent {
	
	public static final byte TYPE_HEADER = 0;
    /**
     * Content rows are 1 and headers are 0; isHeader tests only for 0, so any other type value
     * counts as content.
     */
    public static final byte TYPE_CONTENT = TYPE_HEADER + 1;
    
    /**
     *  联系人的索引
     */
    private int contactIndex;
    /**
     * The letter shown for this entry's section.
     */
    private char headLabel;
    /**
     *  SectionContent展示的类型
     */
    private byte type;
    /**
     * Each entry starts unticked until setCheked is called.
     */
    private boolean cheked=false;

    public SectionContent(byte type, int contactIndex, char headLabel) {
        this.type = type;
        this.contactIndex = contactIndex;
        this.headLabel = headLabel;
    }

    /**
     * 是否是字母标签
     * @return
     */
    public boolean isHeader() {
        return type == TYPE_HEADER;
    }
    /**
     * 获取当前联系人的索引(所在的位置)
     * @return
     */
    public int getContactIndex() {
        return contactIndex;
    }
	public char getHeadLabel() {
		return headLabel;
	}
	public boolean isCheked() {
		return cheked;
	}
	public void setCheked(boolean cheked) {
		this.cheked = cheked;
	}
}
