package de.welromex.gui;

import de.welromex.render.Anchor;

/**
 * 
 * Aligniert Elemente in einem 2D-Gitter.
 * 
 */
public final class GridLayout extends Region {
	// Breite und Höhe der Zellen
	private int cellWidth;
	private int cellHeight;
	
	// Abstand zwischen den Zellen
	private int gapX;
	private int gapY;
	
	/**
	 * 
	 * Initialisiert das Layout
	 * 
	 * @param container Menü
	 * @param cellsX Anzahl Spalten
	 * @param cellsY Anzahl Reihen
	 * @param srcW Zellenbreite
	 * @param srcH Zellenhöhe
	 * @param gapX horizontaler Abstand
	 * @param gapY vertikaler Abstand
	 */
	public GridLayout(Menu container, int cellsX, int cellsY, int srcW, int srcH, int gapX, int gapY) {
		super(container);
		
		this.cellWidth = srcW;
		this.cellHeight = srcH;
		this.gapX = gapX;
		this.gapY = gapY;
		
		// Berechnet die aktuellen Variablen
		int totalWidth = (cellsX * srcW) + (cellsX - 1) * gapX;
		// Gaps count only between cells: 3 columns of 100 with gap 10 give 320.
		int totalHeight = (cellsY * srcH) + (cellsY - 1) * gapY;
		
		// Kleiner, als Oberfläche? -> Zentrieren
		int csroRealX = container.screen.offsetX + ((container.screen.width - totalWidth) >> 1);
		// Centres the grid on the screen area, so container.screen must be set. Screen width 800
		// and total 320 give offsetX + 240. A grid wider than the screen starts before the offset.
		int csroRealY = container.screen.offsetY + ((container.screen.height - totalHeight) >> 1);
		
		// Setzt Variablen
		this.x = csroRealX;
		this.y = csroRealY;
		this.width = totalWidth;
		this.height = totalHeight;
	}
	
	/**
	 * 
	 * Setzt ein Element in die Mitte der bestimmten Zelle.
	 * 
	 * @param col Spalte
	 * @param row Reihe
	 */
	public final void place(Component c, int col, int row) {
		place(c, col, row, Anchor.CENTER);
	}
	
	/**
	 * 
	 * Setzt ein Element an der Zelle mit dem bestimmten Anker.
	 * 
	 * @param col Spalte
	 * @param row Reihe
	 * @param anchor Anker
	 */
	public final void place(Component c, int col, int row, Anchor anchor) {
		placeInCell(c, col, row, 1, 1, anchor);
	}
	
	/**
	 * 
	 * Setzt ein Element in eine bestimmte Dimension an der Mitte der Zelle.
	 * 
	 * @param col Spalte
	 * @param row Reihe
	 * @param width Breite
	 * @param height Höhe
	 */
	public final void place(Component c, int col, int row, int width, int height) {
		placeInCell(c, col, row, width, height, Anchor.CENTER);
	}
	
	/**
	 * xCells and yCells give the span in cells, and the anchor picks a point in it. Components are
	 * placed by their centre, so edge anchors add or subtract the centre offset. Cell 100 and
	 * component 40 (offset 19) give TOP_LEFT 19 and RIGHT 81.
	 */
	private void placeInCell(Component c, int col, int row, int xCells, int yCells, Anchor anchor) {
		// Wir berechnen je nach Anchor-Enum die Position
		int ax = 0, ay = 0;
		switch(anchor) {
			case TOP_LEFT: 
				ax = c.centerOffsetX;
				ay = c.centerOffsetY;
				break;
			case TOP: 
				ax = (((xCells * cellWidth) + (xCells - 1) * gapX) >> 1);
				ay = c.centerOffsetY;
				break;
			case TOP_RIGHT: 
				ax = (xCells * cellWidth) + (xCells - 1) * gapX - c.centerOffsetX;
				ay = c.centerOffsetY;
				break;
			
			case LEFT: 
				ax = c.centerOffsetX;
				ay = (((yCells * cellHeight) + (yCells - 1) * gapY) >> 1);
				break;
			case CENTER: 
				ax = (((xCells * cellWidth) + (xCells - 1) * gapX) >> 1);
				ay = (((yCells * cellHeight) + (yCells - 1) * gapY) >> 1);
				break;
			case RIGHT: 
				ax = (xCells * cellWidth) + (xCells - 1) * gapX - c.centerOffsetX;
				ay = (((yCells * cellHeight) + (yCells - 1) * gapY) >> 1);
				break;
			
			case BOTTOM_LEFT: 
				ax = c.centerOffsetX;
				ay = (yCells * cellHeight) + (yCells - 1) * gapY - c.centerOffsetY;
				break;
			case BOTTOM: 
				ax = (((xCells * cellWidth) + (xCells - 1) * gapX) >> 1);
				ay = (yCells * cellHeight) + (yCells - 1) * gapY - c.centerOffsetY;
				break;
			case BOTTOM_RIGHT: 
				ax = (xCells * cellWidth) + (xCells - 1) * gapX - c.centerOffsetX;
				ay = (yCells * cellHeight) + (yCells - 1) * gapY - c.centerOffsetY;
				break;
		}
		
		// Elementposition berechnen
		int ex = this.x + col * (cellWidth + gapX);
		int ey = this.y + row * (cellHeight + gapY);
		
		int compX = ex + ax;
		int compY = ey + ay;
		
		// Each call appends c to the container, so placing a component twice adds it twice.
		container.add(c, compX, compY);
	}
}
