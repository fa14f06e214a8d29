package com.zenvinor.lms.integration.lot.aicc;

/**
 * A link in a chain of interpreters for AICC information.
 */
public interface Interpreter {
/**
 * Add an interpreter to the chain.
 * @param interpreter Interpreter
 */
public void add(Interpreter interpreter);
/**
 * Process the given object.
 * @param object java.lang.Object
 */
public void process(Object object);
}
