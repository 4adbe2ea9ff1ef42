/*
 * Represents one playing card as an image view showing either its front or the shared back image,
 * and turns mouse input on it into game actions. The press, drag and release handlers share the
 * card's position fields: a press records where the card and pointer started, dragging moves the
 * card by the pointer's offset, and release hands the outcome to G as a drop, a double-click dump,
 * a bank flip or a marker restore. Handlers act only while G.game_state is PLAYING.
 */
package application;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class Card extends ImageView {
			
	MainPane M;
	Game G;
	BoardPane B;
	Image icon;
	/**
	 * Lets the anonymous handlers refer to the card, since this there is the handler.
	 */
	Card card = this;
	int nr;
	char suit;
	/**
	 * Index of suit in G.cardsuit; setFront uses si*13 + value-1, so si 1 with value 12 selects
	 * front 24.
	 */
	int si;
	int value;
	String cval;
	char heap;
	int col;
	boolean turned;
	boolean moveable=true, dragging=false, sneaking=false, d_clicked=false;
	/**
	 * cX/cY current position, sX/sY position at press, oX/oY pointer offset inside the card, tX/tY
	 * animation target.
	 */
	double cX, cY, sX, sY, oX, oY, tX, tY;
	
	public Card(BoardPane b, int nr, char suitChar, String valueText) {
		B = b;
		G = B.G;
		M = B.M;
		this.nr = nr;
		suit = suitChar;
		si = 0;
		while(si<4 && suit != G.cardsuit[si]) si++;
		value = Integer.parseInt(valueText);
		cval = suitChar + valueText;
		setFront();
		turn(false, true);
		addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		addEventFilter(MouseEvent.MOUSE_RELEASED, releasedHandler);
		addEventFilter(MouseEvent.MOUSE_DRAGGED, draggedHandler);
	}

	//================
	public void setFront() {
	//================
		icon = G.fronts.get(si * 13 + value-1);
	}
	
	//=====================================
	public void turn(boolean up, boolean always) {
	//=====================================
		
		if(up == turned && !always) return;
		if(up) {
			setImage(icon);
			turned = true;
		} else {
			setImage(G.backside);
			turned = false;
		}
	}

	//=======================
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
	//=======================
		@Override
		public void handle(MouseEvent e) {

			if(G.game_state != Game.PLAYING) return;
			
			// The right button shows card info and lets a bank card be peeked at face up until
			// release.
			if(e.getButton() == MouseButton.SECONDARY) { // display support info
				String s = String.format("card=%s nr=%d heap=%c col=%d moveable=%b", cval, nr, heap, col, moveable);
				M.showMessage(s);
				if(heap == 'B') {
					sneaking = true;
					turn(true, true);
				}
				return;
			}
			if(!moveable) return;
			
			// A double-click only flags the card; the dump attempt happens on release.
			if(e.getClickCount() == 2 && !e.isConsumed()) {
				e.consume();
				G.dCard = card;
				d_clicked = true;
			} else {
				d_clicked = false;
				card.toFront();
				cX = card.getLayoutX();
				cY = card.getLayoutY();
				sX = cX;
				sY = cY;
				oX = e.getX();
				oY = e.getY();
				G.dCard = card;
				G.findMove(card, true);
			}
		}
	};
	
	EventHandler<MouseEvent> draggedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {

			if(G.game_state != Game.PLAYING) return;
			if(e.getButton() == MouseButton.SECONDARY) return;
			if(G.dCard == null) return;
			if(!moveable) return;
			dragging = true;
			// The pointer's local position minus the grab offset is how far the card must move to
			// stay under the pointer.
			cX += e.getX() - oX;
			cY += e.getY() - oY;
			card.relocate(cX, cY);
		}
	};
	
	EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {
	//==============================

		@Override
		public void handle(MouseEvent e) {

			if(G.game_state != Game.PLAYING) return;
			
			if(e.getButton() == MouseButton.SECONDARY) {
				if(sneaking) {
					sneaking = false;
					turn(false, true);	
				}
				M.showMessage("");
				return;
			}
			
			// Releasing on a bank card flips the bank even when the card isn't moveable.
			if(heap == 'B') { // flip the bank
				G.flipBank();
				return;
			}
			
			if(!moveable) return;

			if(dragging && G.dCard != null) {
				G.dropCard(cX, cY);
				dragging = false;
			} else if(d_clicked) {
				if(G.dropDump(1000.0)) {
					if(G.autoDump) G.autoDump(); else G.checkAll();
				}
				d_clicked = false;
			} else {
				B.restoreMarkers();
			}
			G.dCard = null;
		}
	};
	
} // end class Card
