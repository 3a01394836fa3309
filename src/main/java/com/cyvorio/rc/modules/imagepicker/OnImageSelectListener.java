package com.cyvorio.rc.modules.imagepicker;

/**
 * Select and deselect hooks whose boolean result decides whether the change is accepted.
 */
public interface OnImageSelectListener {
	/**
	 * 选中当前图片回调
	 * @param image 当前图片
	 * @return true-则回当前图片会被选中, false-不选中
	 */
	public boolean onImageSelect(ImageBean image);
	
	/**
	 * 取消当前图片选中回调
	 * @param image 当前图片
	 * @return true-则取消当前图片会被取消, false-不能取消
	 */
	public boolean onImageDeselect(ImageBean image);
}
