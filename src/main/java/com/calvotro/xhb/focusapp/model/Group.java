package com.calvotro.xhb.focusapp.model;

/** A circle as the group page and the circle grid read it: the same fields as Circle. */
public class Group extends Circle {
}
