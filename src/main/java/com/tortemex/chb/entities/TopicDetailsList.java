package com.tortemex.chb.entities;

/**
 * A row of a topic: the same fields as a news row.
 */
public class TopicDetailsList extends NewsList {
}
