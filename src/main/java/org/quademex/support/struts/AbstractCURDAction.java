/*
 * Base class for list, view, add, edit and delete actions in which add and edit each take two
 * requests. The first request, with finished false, prepares and shows the form. The second, with
 * finished true, performs the change.
 */
package org.quademex.support.struts;

import java.util.List;

/**
 * 
 * <p>
 * 实现基本的CRUD命令：列表、添加、编辑、删除、查看
 * </p>
 * 
 */
public abstract class AbstractCURDAction extends BaseAction {

	private static final long serialVersionUID = -817668510625913162L;

	/**
	 * Holds the records that list() loads, exposed to views through getList.
	 */
	protected List list;

	/**
	 * 获取列表
	 */
	public abstract String list();
	
	/**
	 * 查看
	 */
	public abstract String view();

	/**
	 * 执行添加
	 */
	public abstract String doAdd();

	/**
	 * 执行删除
	 */
	public abstract String delete();

	/**
	 * 执行编辑
	 */
	public abstract String doEdit();

	/**
	 * 编辑
	 */
	public String edit() {
		if (isFinished()) {
			return doEdit();
		} else {
			// view() loads the record so the form is pre-filled; its own result string is
			// discarded in favour of EDIT.
			view();
			return EDIT;
		}
	}

	/**
	 * 添加
	 */
	public String add() {
		if (isFinished()) {
			return doAdd();
		} else {
			// Empty hook that subclasses override to prepare data for a blank add form.
			preAdd();
			return ADD;
		}
	}
	
	/**
	 * 在添加之前执行的操作
	 */
	public void preAdd() {
		
	}

	public String query() {
		return QUERY;
	}

	public List getList() {
		return list;
	}
}
