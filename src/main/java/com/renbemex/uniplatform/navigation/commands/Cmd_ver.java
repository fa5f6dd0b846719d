package com.renbemex.uniplatform.navigation.commands;

import com.renbemex.uniplatform.services.ICommandService;

import java.util.Vector;

public class Cmd_ver implements ICommand {

	@Override
	public void execute(ICommandService cs, Vector params) {
		//we rely on the parser for params, it won't throw an exception
		String text = (String) params.elementAt(0);
		if(text == null) {
			text = "";
		}
		
		// Shows the first argument, a newline, then the version, so "hi" becomes "hi\nCE 2.3.0".
		text += "\n";
		text += CEVersion.version;
		
		cs.showVersion(text);
	}

}
