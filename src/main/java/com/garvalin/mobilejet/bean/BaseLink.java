/*
 * Plain base for the link types: four public fields with matching accessors, and a no-argument
 * constructor that leaves project and type at 0 and target and name null.
 */
package com.garvalin.mobilejet.bean;

/**
 * 链接：project 指明所属模块，type 指明打开方式，target 为目标（包名、地址或编号），name 为标题。
 * Gson 按字段名解析，字段名即 JSON 键名。
 */
public class BaseLink {

	public int project;
	public int type;
	public String target;
	public String name;

	public BaseLink() {
	}

	public int getProject() {
		return project;
	}

	public void setProject(int project) {
		this.project = project;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
