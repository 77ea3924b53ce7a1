/*
 * Serializable base response that carries an integer code and a message through plain getters and
 * setters; subclasses add their own payload.
 */
package org.quademex.command;

import java.io.Serializable;

/**
 * 响应的基类，返回码0表示成功，5表示会话过期
 * 
 */
public class Response implements Serializable {
	private static final long serialVersionUID = 2983151440961823707L;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Starts at 0, so a new response reads as success until a code is set.
	 */
	private int code;
	private String msg;
}
