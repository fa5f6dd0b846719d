/*
 * A command that runs with the command service and the parsed arguments of its operation.
 */
package com.renbemex.uniplatform.navigation.commands;

import com.renbemex.uniplatform.services.ICommandService;

import java.util.Vector;

/**
 * A device command, run by an "exe^name(args)" operation.
 */
public interface ICommand {

	public void execute(ICommandService cs, Vector params);
}
