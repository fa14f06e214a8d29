package com.zenvinor.lms.integration.lot.aicc;

import java.util.Vector;

/**
 * The head of a chain of interpreters: an object that an interpreter does not handle itself
 * is handed on to each interpreter added to it.
 */
public abstract class AbstractInterpreter implements Interpreter {
	private Vector chain = new Vector();
	protected Vector courses = new Vector();

public void add(Interpreter interpreter)
{
	chain.addElement(interpreter);
}
/**
 * Hands obj to each added interpreter in the order they were added; with none added, nothing
 * happens.
 */
public void process(Object obj)
{
	for (int i = 0; i < chain.size(); i++)
		((Interpreter) chain.elementAt(i)).process(obj);
}
/**
 * @return java.util.Vector
 */
public Vector getCourses() {

	return courses;

}
}
