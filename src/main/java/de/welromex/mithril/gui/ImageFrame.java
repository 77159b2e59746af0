/*
 * Draws a textured border around a content area, keeping the corner pieces at their pixel size and
 * stretching the edge pieces between them, while the middle is left undrawn. The constructor
 * derives texture coordinates from the border widths, compileGraphics records the geometry in an
 * OpenGL display list, and render replays that list translated and scaled. Every compile needs a
 * current GL context, and the list is rebuilt whenever the content size changes.
 */
package de.welromex.mithril.gui;

import de.welromex.mithril.Toolkit;
import de.welromex.mithril.texture.Texture2D;

import static org.lwjgl.opengl.GL11.*;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

public class ImageFrame extends Frame {
    protected Color blendingColor;
    protected int displayList;
    /**
     * Texture cuts: s runs left to right and t runs top to bottom; 0 and 1 are the texture's
     * edges, and the inner values mark where the corners end.
     */
    protected float sW0,sW1,sE0,sE1,tN0,tN1,tS0,tS1;
    protected Texture2D texture;

    public ImageFrame(int contentWidth, int contentHeight, Texture2D texture, int widthWest, int widthEast, int heightNorth, int heightSouth) {
        super(contentWidth, contentHeight);
        this.texture = texture;
        this.widthWest = widthWest;
        this.widthEast = widthEast;
        this.heightNorth = heightNorth;
        this.heightSouth = heightSouth;

        // compute texel coordinates
        tN0 = 0;
        sW0 = 0;
        tS1 = 1;
        sE1 = 1;
        // For a 64-pixel-wide texture with widthWest and widthEast of 8, sW1 is 0.125 and sE0 is
        // 0.875, so the corners map one-to-one onto texture pixels.
        sW1 = (float)widthWest / texture.getWidth();
        sE0 = sE1 - (float)widthEast / texture.getWidth();
        tN1 = (float)heightNorth / texture.getHeight();
        tS0 = tS1 - (float)heightSouth / texture.getHeight();

        // initialize member
        blendingColor = new Color(ReadableColor.WHITE);

        // compile
        compileGraphics();
    }

    /**
     * Rebuilds the display list that stores the frames vertex data.
     */
    private void compileGraphics() {
        // Freeing the old list first keeps repeated recompiles from piling up display lists.
        glDeleteLists(displayList, 1);
        displayList = glGenLists(1);
        glNewList(displayList, GL_COMPILE);

        // bind texture
        texture.bind();

        // draw north row
        glBegin(GL_TRIANGLE_STRIP);
            // north west corner
            glTexCoord2f(sW0, tN0); glVertex2i(0, 0);
            // The eight vertices form one strip, so it also fills the top edge between the two
            // corners, stretching the texture from sW1 to sE0.
            glTexCoord2f(sW0, tN1); glVertex2i(0, heightNorth);
            glTexCoord2f(sW1, tN0); glVertex2i(widthWest, 0);
            glTexCoord2f(sW1, tN1); glVertex2i(widthWest, heightNorth);
            // north east corner
            glTexCoord2f(sE0, tN0); glVertex2i(widthWest + contentWidth, 0);
            glTexCoord2f(sE0, tN1); glVertex2i(widthWest + contentWidth, heightNorth);
            glTexCoord2f(sE1, tN0); glVertex2i(widthWest + contentWidth + widthEast, 0);
            glTexCoord2f(sE1, tN1); glVertex2i(widthWest + contentWidth + widthEast, heightNorth);
        glEnd();

        // draw west and east sides
        glBegin(GL_QUADS);
            // The side pieces span only the content height and stretch the texture from tN1 to
            // tS0.
            glTexCoord2f(sW0, tN1); glVertex2i(0, heightNorth);
            glTexCoord2f(sW1, tN1); glVertex2i(widthWest, heightNorth);
            glTexCoord2f(sW1, tS0); glVertex2i(widthWest, heightNorth + contentHeight);
            glTexCoord2f(sW0, tS0); glVertex2i(0, heightNorth + contentHeight);

            glTexCoord2f(sE0, tN1); glVertex2i(widthWest + contentWidth, heightNorth);
            glTexCoord2f(sE1, tN1); glVertex2i(widthWest + contentWidth + widthEast, heightNorth);
            glTexCoord2f(sE1, tS0); glVertex2i(widthWest + contentWidth + widthEast, heightNorth + contentHeight);
            glTexCoord2f(sE0, tS0); glVertex2i(widthWest + contentWidth, heightNorth + contentHeight);
        glEnd();

        // draw south row
        glBegin(GL_TRIANGLE_STRIP);
            // south west corner
            glTexCoord2f(sW0, tS0); glVertex2i(0, heightNorth + contentHeight);
            glTexCoord2f(sW0, tS1); glVertex2i(0, heightNorth + contentHeight + heightSouth);
            glTexCoord2f(sW1, tS0); glVertex2i(widthWest, heightNorth + contentHeight);
            glTexCoord2f(sW1, tS1); glVertex2i(widthWest, heightNorth + contentHeight + heightSouth);
            // south east corner
            glTexCoord2f(sE0, tS0); glVertex2i(widthWest + contentWidth, heightNorth + contentHeight);
            glTexCoord2f(sE0, tS1); glVertex2i(widthWest + contentWidth, heightNorth + contentHeight + heightSouth);
            glTexCoord2f(sE1, tS0); glVertex2i(widthWest + contentWidth + widthEast, heightNorth + contentHeight);
            glTexCoord2f(sE1, tS1); glVertex2i(widthWest + contentWidth + widthEast, heightNorth + contentHeight + heightSouth);
        glEnd();

        glEndList();
    }

    public Color getBlendingColor() {
        return blendingColor;
    }

    @Override
    public void render(int contentX, int contentY) {
        Toolkit.glColor(blendingColor, opacity);

        glPushMatrix();
        // Shifting by the west and north widths puts the content area, not the border, at
        // contentX, contentY; scaling then pivots on the border's top-left corner.
        glTranslatef(contentX - widthWest, contentY - heightNorth, 0f);
        glScalef(scaling, scaling, 1f);
        glCallList(displayList);
        glPopMatrix();
    }

    public void setBlendingColor(ReadableColor blendingColor) {
        // Copies into the existing Color, so the object returned by getBlendingColor sees later
        // changes.
        this.blendingColor.setColor(blendingColor);
    }

    @Override
    public void setContentDimension(int contentWidth, int contentHeight) {
        super.setContentDimension(contentWidth, contentHeight);
        // Vertex positions depend on the content size, so the list is recompiled after the
        // superclass has stored the new size.
        compileGraphics();
    }
}
