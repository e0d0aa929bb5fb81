/*
 * A tag with an id, a name and a type that places it under knowledge, topic or one of five
 * specialiststar groups.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 标签
 */
public class AppTag extends Model {

	/**
	 * Constants follow declaration order, so ordinal() gives 0 for knowledge and 6 for
	 * specialiststar5.
	 */
	public enum Type {knowledge, topic, specialiststar1, specialiststar2, specialiststar3, specialiststar4, specialiststar5}

	private Long id;
	private String name;
	private Type type;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
