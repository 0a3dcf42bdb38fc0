package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple builder for {@link Invocation}.
 */
public class MethodBinder {
    private Map<String, Method> methods;
    private SyncedComponent target;
    private String className;

    /**
     * @param target object on which methods are invoked
     */
    public MethodBinder(SyncedComponent target) {
        this.target = target;
        this.className = target.getClass().getName();
        methods = new HashMap<String, Method>();
    }

    public MethodBinder setClassName(String className) {
        this.className = className;
        return this;
    }

    /**
     * Adds binding from {@code methodName} to {@code method}.
     * A later binding for the same methodName replaces the earlier one.
     *
     * @param methodName keyname of the exposed function
     * @param method actual Java method
     */
    public MethodBinder addMethod(String methodName, Method method) {
        method.setAccessible(true);
        methods.put(methodName, method);
        return this;
    }

    /**
     * Constructs {@link Invocation} from bound methods and registers it with {@code flags}.
     *
     * @return built instance
     */
    public Invocation build(SdkWorker flags) {
        Invocation invocation = new Invocation(target, flags, className, methods);
        flags.register(className, invocation);
        return invocation;
    }
}
