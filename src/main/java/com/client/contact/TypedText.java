/*
 * A TextView with two extra values that other code sets and reads, inflated from layout XML
 * through its two-argument constructor.
 */
package com.client.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label that carries the type of the contact item beside it and the provider id of that item
 * (null while the item is not stored yet).
 */
public class TypedText extends TextView {
	/**
	 * 0 until setType is called.
	 */
	private int type;
	private String itemId = null;

	public TypedText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
