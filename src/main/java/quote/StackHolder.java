/*
 * Stores the given Stack itself, so changes made through getStack reach every other holder of it.
 */
package quote;

import java.util.Stack;

/**
 * The stocks a detail page went through, newest on top.
 */
public class StackHolder {

    private final Stack<String> stack;

    public StackHolder(Stack<String> stack) {
        this.stack = stack;
    }

    public Stack<String> getStack() {
        return stack;
    }
}
