package api.impl;

/** @deprecated internal all the same: its package is not in the public package list */
public class Impl {}
