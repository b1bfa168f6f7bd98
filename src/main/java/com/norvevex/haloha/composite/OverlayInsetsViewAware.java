/*
 * Empty marker interface shared by the inset-following views and their delegate.
 */
package com.norvevex.haloha.composite;

interface OverlayInsetsViewAware {
}
