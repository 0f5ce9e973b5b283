/*
 * Describes one extension module: its class, exposed name, method lists, whether it is global, and
 * a launch method name.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.ArrayList;

/**
 * raw/module 中配置的扩展模块
 */
public class ModuleInfo {
    public String className;
    public String name;
    public ArrayList<String> methods;
    public boolean global;
    public String launchClassMethod;
    public ArrayList<String> syncMethods;
}
