package org.quademex.support.paging;

/**
 * 分页装饰器，用于定制分页的界面
 *
 */
public interface PageDecorator {

	/**
	 * 转到页面索引时显示的可选项数目
	 */
	public final static int GotoPageDisplayCount = 25;
	
	/**
	 * 返回分页HTML生成的控件
	 * 
	 * @param page
	 * @return String
	 */
	public String renderHtml(Page page);
}
