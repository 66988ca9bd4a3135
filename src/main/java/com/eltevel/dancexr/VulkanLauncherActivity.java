/*
 * Starts the Unity player with its command line extended by -force-vulkan, placed after any
 * existing arguments.
 */
package com.eltevel.dancexr;

import com.unity3d.player.UnityPlayerActivity;

public class VulkanLauncherActivity extends UnityPlayerActivity {

    /**
     * Joins with one space, skipping null or empty parts; e.g. "-a" gives "-a -force-vulkan".
     */
    private String appendCommandLineArgument(String commandLine, String argument) {
        if (argument == null || argument.isEmpty()) {
            return commandLine;
        }

        if (commandLine == null || commandLine.isEmpty()) {
            return argument;
        }

        return commandLine + " " + argument;
    }

    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return appendCommandLineArgument(cmdLine, "-force-vulkan");
    }
}
