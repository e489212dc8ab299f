package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

// Feedback lists, one per group key
public class UserFeedbackList implements Serializable {
    /**
     * Each list stays null, not empty, when never assigned.
     */
    public List<UserFeedback> a;
    public List<UserFeedback> b;
    public List<UserFeedback> c;
    public List<UserFeedback> d;
}
