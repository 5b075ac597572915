/*
 * Holds one navigation entry's tag, title, and normal and pressed image references.
 */
package com.android.electric.view;

/**
 *
 * 导航栏每个子项中的自定义数据，不包含布局相关数据
 * 
 */

public class NavBarItem {
	public String tagName ;
	public String title ;
	public String imagePath ;
	public String pressedImagePath ;
	public int imageResId ;
	public int pressedImageId ;
}
