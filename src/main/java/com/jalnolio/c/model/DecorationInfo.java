/*
 * Public-field holder for a user's id, avatar, phone and project summaries, as built by
 * DecorationInfoParser.
 */
package com.jalnolio.c.model;

import java.util.ArrayList;

public class DecorationInfo
{
    public String userId;
    public String avatarUrl;
    public String tel;
    public ArrayList<ProjectSummary> psList;
}
