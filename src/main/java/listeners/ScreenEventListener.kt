package listeners

/** Marks a screen that takes device and key events. */
interface ScreenEventListener
