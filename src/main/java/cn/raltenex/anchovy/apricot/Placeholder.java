/*
 * Empty class with no fields or methods.
 */
package cn.raltenex.anchovy.apricot;

public class Placeholder {
}
