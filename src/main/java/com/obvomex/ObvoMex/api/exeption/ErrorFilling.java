package com.obvomex.ObvoMex.api.exeption;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown by a request builder's build() when any of its values was refused; holds each refusal.
 */
public class ErrorFilling extends RuntimeException {

    private final List<InvalidData> errors;

    public ErrorFilling(List<InvalidData> errors) {
        super(errors.isEmpty() ? null : errors.get(0).getMessage());
        this.errors = new ArrayList<>(errors);
    }

    public List<InvalidData> getErrors() {
        return errors;
    }
}
