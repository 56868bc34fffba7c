package com.elmeno.ble.poster;

/**
 * One observer call: the method name, its parameter types and the arguments.
 */
public class MethodInfo {
    private final String name;
    private final Class<?>[] parameterTypes;
    private final Object[] args;

    public MethodInfo(String name, Class<?>[] parameterTypes, Object... args) {
        this.name = name;
        this.parameterTypes = parameterTypes;
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    public Object[] getArgs() {
        return args;
    }
}
