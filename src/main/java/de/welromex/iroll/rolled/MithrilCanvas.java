/*
 * Hosts the Mithril renderer in a fixed 1024x768 LWJGL canvas and drives it from a background
 * thread that calls repaint(). Each paintGL pass starts Mithril on first use, runs the tasks
 * queued in rolled.queue, ticks the clock and updates the level's editor-updating objects, then
 * renders and swaps buffers. A painting failure interrupts that thread, which ends repainting, and
 * is rethrown as an Error.
 */
package de.welromex.iroll.rolled;

import de.zenrarix.util.DefaultClock;
import de.welromex.iroll.GameObject;
import de.welromex.mithril.Mithril;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javolution.util.FastList;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.AWTGLCanvas;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MithrilCanvas extends AWTGLCanvas implements Runnable {
  class Mouse {
    MouseEvent move;
    boolean    inside;
  }

  private static final Logger LOG = LoggerFactory.getLogger(MithrilCanvas.class);
  final Mithril mithril;

  final Mouse mouse;
  final Rolled rolled;
  final Thread thread;

  public MithrilCanvas(Rolled rolled) throws LWJGLException {
    this(rolled, 1024, 768);
  }

  private MithrilCanvas(Rolled rolled, int width, int height) throws LWJGLException {
    super(new PixelFormat(8, 8, 8));
    this.rolled = rolled;
    // Mithril is created before setBackground below, which forwards the colour to it.
    this.mithril = Mithril.create(rolled, width, height);
    this.mouse = new Mouse();

    // Equal preferred, minimum and maximum sizes keep layouts from resizing the canvas away from
    // the size Mithril was created with.
    setPreferredSize(new Dimension(width, height));
    setMinimumSize(new Dimension(width, height));
    setMaximumSize(new Dimension(width, height));
    setBackground(Color.DARK_GRAY);
    thread = new Thread(this, "MithrilCanvas");
    thread.start();
  }

  @Override
  protected void paintGL() {
    if (!mithril.isRunning()) {
      LOG.debug("Starting Mithril now...");
      mithril.start();
    }
    try {
      // Queued tasks run here, in order, before objects update and render: the queue is copied to
      // an array, each task is run, then the queue is cleared.
      if (!rolled.queue.isEmpty()) {
        Runnable[] runnables = new Runnable[rolled.queue.size()];
        rolled.queue.toArray(runnables);
        for (Runnable r : runnables) {
          r.run();
        }
        rolled.queue.clear();
      }
      if (rolled.level != null) {
        DefaultClock.tick();
        FastList<GameObject> list = rolled.level.gameObjects.all;
        // head() and tail() are sentinel nodes, so the loop visits each node strictly between
        // them.
        FastList.Node<GameObject> n = list.head(), end = list.tail();

        while ((n = n.getNext()) != end) {
          GameObject go = n.getValue();
          if (go.needsUpdateInEditor()) {
            go.update();
          }
        }
      }
      mithril.render();
      swapBuffers();
    } catch (Throwable t) {
      LOG.error("paintGL() failed, stopping repainter.");
      // Interrupting the repainter stops further repaint() calls after a failure.
      thread.interrupt();
      throw new Error("Canvas paintGL failed.", t);
    }
  }

  @Override
  public void setBackground(Color c) {
    super.setBackground(c);
    ReadableColor rc = new org.lwjgl.util.Color(c.getRed(), c.getGreen(), c.getBlue());
    mithril.setBackgroundColor(rc);
  }

  @Override
  public void update(Graphics g) {
    try {
      super.update(g);
    } catch (Throwable t) {
      LOG.error("update(Graphics g) failed, stopping repainter.");
      thread.interrupt();
      throw new Error("Canvas update failed.", t);
    }
  }

  public void run() { // this is the periodic repainter
    try {
      // Waits 300 ms before the first repaint, then repaints every 20 ms (about 50 per second)
      // while rolled is active and polls every 500 ms otherwise; an interrupt during any sleep
      // ends the loop.
      Thread.sleep(300);
      while (!Thread.currentThread().isInterrupted()) {
        if (rolled.isActive()) {
          repaint();
          Thread.sleep(20);
        } else {
          Thread.sleep(500);
        }
      }
    } catch (InterruptedException e) {
      // end repainting
    }
  }

  static {
    LOG.debug("Class {} loaded.", MithrilCanvas.class.getName());
  }
}
