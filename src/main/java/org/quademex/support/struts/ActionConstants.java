/*
 * Result names that actions return and that Struts result mappings are matched against; BaseAction
 * implements this interface, so subclasses use the names unqualified.
 */
package org.quademex.support.struts;

/**
 * Action中使用的常量
 */
public interface ActionConstants {

	String FAIL = "fail";

	String ADD = "add";

	String DELETE = "delete";

	String EDIT = "edit";

	String QUERY = "query";

	String LIST = "list";

	String VIEW = "view";

	String INDEX = "index";

	String NOOP = "noop";

	String JSON = "json";
}
