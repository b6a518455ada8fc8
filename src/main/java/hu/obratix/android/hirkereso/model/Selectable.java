/*
 * Pairs any model object with a selected flag, which starts false, and keeps an optionally bound
 * CheckBox showing that flag.
 */
package hu.obratix.android.hirkereso.model;

import android.widget.CheckBox;

public class Selectable {
	private Boolean selected;
	private Object model;
	private CheckBox checkBox;

	public Selectable(Object model) {
		this.selected = false;
		this.model = model;
	}

	public Boolean isSelected() {
		return selected;
	}

	public Object getModel() {
		return model;
	}

	/**
	 * Binding copies the current flag onto the box at once.
	 */
	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
		checkBox.setChecked(selected);
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
		if (null != checkBox) {
			checkBox.setChecked(selected);
		}
	}
}
