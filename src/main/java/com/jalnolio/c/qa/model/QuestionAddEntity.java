/*
 * Holds only an int question_id, as a public field.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;

public class QuestionAddEntity implements Serializable {

    public int question_id;
}
