/*
 * Acts like a checkbox drawn with an ImageView: a click anywhere on the container flips the
 * checked flag, notifies the listener and swaps the icon between the checked and unchecked
 * drawables. The toggle starts out checked.
 */
package com.galvolin.ui.input;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.galvolin.utils.TR;

/**
 * 类似于checkbox，用imageview显示勾选状态，
 * 点击整个容器范围都可以切换
 *
 */
public class CheckBoxToggle
{

	protected ImageView iconView;
	protected CompoundButton.OnCheckedChangeListener checkedChangeListener;
	protected boolean checked;

	public CheckBoxToggle(View container, ImageView iconView)
	{
		this.iconView = iconView;
		container.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				checked = !checked;
				// The listener gets null as its button because there is no CompoundButton here. A
				// listener has to be set before the first click.
				checkedChangeListener.onCheckedChanged(null, checked);
				updateIcon();
			}
		});
		checked = true;
		updateIcon();
	}

	protected void updateIcon(){
		iconView.setImageResource(checked?TR.drawable.gg_icon_checkbox_checked:TR.drawable.gg_icon_checkbox);
	}

	public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener)
	{
		this.checkedChangeListener = checkedChangeListener;
	}

	public void setChecked(boolean checked)
	{
		// Only the flag changes here; the icon shows the new state the next time updateIcon runs,
		// which is on the next click.
		this.checked = checked;
	}
}
