/*
 * Pairs a Source and a Profile with readable and writable flags, all fixed at construction, plus
 * one EventHandler that can be attached or replaced afterwards.
 */
package app.ui.anim;

import app.balance.Profile;
import app.data.Source;
import app.event.EventHandler;

public class Binding {
  private final Source type;
  private final Profile descriptor;
  private final boolean writable;
  private final boolean readable;

  /**
   * The only mutable field; it stays null until setHandler is called, and setHandler also accepts
   * null.
   */
  private EventHandler handler;

  public Binding(Source type, Profile descriptor, boolean readable, boolean writable) {
    this.type = type;
    this.descriptor = descriptor;
    this.readable = readable;
    this.writable = writable;
  }

  public Profile getDescriptor() {
    return descriptor;
  }

  public EventHandler getHandler() {
    return handler;
  }

  public Source getType() {
    return type;
  }

  public boolean isWritable() {
    return writable;
  }

  public boolean isReadable() {
    return readable;
  }

  public void setHandler(EventHandler handler) {
    this.handler = handler;
  }
}
