package com.alberex.lepai.handler;

import com.alberex.lepai.entity.Choice;

/** Reads {"error": 0, "choice": {...}} into a Choice. */
public class ChoiceHandler extends JsonResponseHandler<Choice> {

    public ChoiceHandler() {
        super("choice", Choice.class);
    }
}
