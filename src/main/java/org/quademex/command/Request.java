/*
 * Marker base class for serializable request objects; it declares no fields of its own.
 */
package org.quademex.command;

import java.io.Serializable;

/**
 * 请求的基类
 * 
 */
public class Request implements Serializable {
	private static final long serialVersionUID = -4506296128719434561L;
}
