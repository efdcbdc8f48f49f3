/*
 * Holds a batch of bookmark sync commands together with a float data version number that starts at
 * 0.
 */
package com.norteren.goddess.sync;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签备份命令
 * 命令形式示例：
 * "{\"comm\":\"ADD\","插入、删除、重命名、迁移
 * +"\"data\":"
 * +"{"
 * +"\"name\":\"bookmark001\","
 * +"\"parent\":\"/\",	书签的所在目录，根目录"/"
 * +"\"position\":\"1\","
 * +"\"type\":\"FILE\","
 * +"\"title\":\"baidu\","
 * +"\"url\":\"www.baidu.com\"}"
 * +"}"	
 *
 */

public class BackupCommand {
	/** 当前书签数据版本号 */
	private float currentVersionNum = 0;
	/** 备份命令列表 */
	private List<Command> commands = new ArrayList<Command>();
	
	public List<Command> getCommands() {
		return commands;
	}

	/**
	 * Keeps the given list itself, so later addCommand calls append to the caller's list.
	 */
	public void setCommands(List<Command> commands) {
		this.commands = commands;
	}

	public float getCurrentVersionNum() {
		return currentVersionNum;
	}

	public void setCurrentVersionNum(float currentVersionNum) {
		this.currentVersionNum = currentVersionNum;
	}

	/**
	 * Appends in call order; duplicates are kept.
	 */
	public void addCommand(Command comm) {
		commands.add(comm);
	}
}
