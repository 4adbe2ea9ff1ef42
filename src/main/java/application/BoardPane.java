/*
 * Builds and maintains the game board: placeholder images for eight columns, the bank, six preview
 * piles and eight dump piles, visibility markers beside them, a dump button, and the 104 card
 * views of two full decks. Every layout value is kept per size index six, where slot 3 holds the
 * base values and calcXY fills slots 0 to 2 by scaling them, so setup runs calcXY and then
 * setCoords before placing anything. resizeBoard switches to another index and moves placers,
 * markers and, during play, every card in the piles held by G. The other methods reset piles,
 * spread the deck, space out columns, toggle markers and reapply deck images and language texts.
 */
package application;

import java.util.ArrayList;

import javafx.scene.Cursor;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class BoardPane extends Pane {

	MainPane M;
	Game G;
	Texts T;
	/**
	 * Size index into every layout array below; 3 selects the unscaled base values.
	 */
	int six=3;
	/**
	 * Scale factor for the placer and dump-button images, taken from M.sf at setup and from
	 * M.sfarr[six] on resize.
	 */
	double sf=1.0;

	/**
	 * Layout tables indexed by six: only slot 3 is given here and calcXY overwrites slots 0 to 2
	 * with scaled copies, except mdX and btnDX, whose four slots are fixed and never scaled.
	 */
	double[] colX     = {  0.0,   0.0,   0.0,  97.0};
	double[] colY     = {  0.0,   0.0,   0.0,  16.0};
	double[] coldX    = {  0.0,   0.0,   0.0, 105.0};
	double[] defdY    = {  0.0,   0.0,   0.0,  25.0};
	double[] dumpX    = {  0.0,   0.0,   0.0,1015.0};
	double[] dumpdY   = {  0.0,   0.0,   0.0, 149.0};
	double[] bankY    = {  0.0,   0.0,   0.0, 467.0};
	double[] prevX    = {  0.0,   0.0,   0.0, 308.0};
	double[] spreadX  = {  0.0,   0.0,   0.0,  48.0};
	double[] spreadY  = {  0.0,   0.0,   0.0, 300.0};
	double[] spdX     = {  0.0,   0.0,   0.0,   8.0};
	double[] spdY     = {  0.0,   0.0,   0.0,   2.0};
	double[] cardW    = {  0.0,   0.0,   0.0,  75.0};
	double[] cardH    = {  0.0,   0.0,   0.0, 109.0};
	double[] placdX   = {  0.0,   0.0,   0.0,   6.0};
	double[] placdY   = {  0.0,   0.0,   0.0,   5.0};
	double[] mdX      = { 22.0,  25.0,  29.0,  33.0};
	double[] mdY      = {  0.0,   0.0,   0.0,  50.0};
	double[] btnDX    = {700.0, 780.0, 860.0, 940.0};
	double[] btnDY    = {  0.0,   0.0,   0.0,  45.0};
	
	/**
	 * placeW and btnDW are the natural image widths kept for rescaling; cardSpace is the vertical
	 * room a column may spread over before reaching the bank row.
	 */
	double placeW, btnDW, cardSpace;
	
	/**
	 * mx holds each column's left x for the current size; coldY holds each column's current
	 * vertical step between stacked cards.
	 */
	double[] mx = new double[8];
	double[] coldY = new double[8];

	Image picon1, picon2, micon1, micon2;
	ImageView btnDump, bPlacer;
	ImageView[] cPlacer = new ImageView[8];
	ImageView[] pPlacer = new ImageView[6];
	ImageView[] dPlacer = new ImageView[18];
	
	ImageView[] cMarkers = new ImageView[8];
	ImageView[] pMarkers = new ImageView[6];
	ImageView[] dMarkers = new ImageView[8];
	
	/**
	 * Visibility snapshots written by saveMarkers and read back by restoreMarkers.
	 */
	boolean[] cmSave = new boolean[8];
	boolean[] pmSave = new boolean[6];
	boolean[] dmSave = new boolean[8];
	
	Cursor hand = Cursor.HAND;
	
	//===============
	public BoardPane(MainPane mainPane) {
	//===============

		M = mainPane;
		G = mainPane.G;
		// Registers this pane on the shared Game so game logic can reach it as G.B.
		G.B = this;
		T = mainPane.T;

		// Any exception during setup is printed, not thrown, so construction completes with only
		// the children added before the failure.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//==============
	private void init() throws Exception {
	//==============

		six = M.six;
		sf = M.sf;
		// calcXY must fill the scaled slots before setCoords reads them for the current six.
		calcXY();
		setCoords();

		picon1 = new Image(M.glib + "placer1.png");
		picon2 = new Image(M.glib + "placer2.png");
		placeW = picon1.getWidth();
		double pW = placeW * sf;
		double x, y;

		micon1 = new Image(M.glib + "marker1.jpg");
		micon2 = new Image(M.glib + "marker2.jpg");
		
		ImageView view;
		// cards placers in the colums
	    for(int i=0; i<8; i++) {
			view = new ImageView(picon2);
			view.setPreserveRatio(true);
			view.setFitWidth(pW);
			// Placers are offset up and left of the card position by placdX and placdY.
			view.relocate(mx[i] - placdX[six], colY[six] - placdY[six]);
			getChildren().add(view);
			cPlacer[i] = view;
		}
		
		// bank card placer
		bPlacer = new ImageView(picon1);
		bPlacer.setPreserveRatio(true);
		bPlacer.setFitWidth(pW);
		bPlacer.relocate(colX[six] - placdX[six], bankY[six] - placdY[six]);
		getChildren().add(bPlacer);

		// preview cards placers
		x = prevX[six] - placdX[six];
	    for(int i=0; i<6; i++) {
			view = new ImageView(picon2);
			view.setPreserveRatio(true);
			view.setFitWidth(pW);
			view.relocate(x, bankY[six] - placdY[six]);

			getChildren().add(view);
			pPlacer[i] = view;
			x += coldX[six];
		}
	    
		// Dump placers
		y = colY[six] - placdY[six];
	    for(int i=0; i<4; i++) {
			view = new ImageView(picon2);
			view.setPreserveRatio(true);
			view.setFitWidth(pW);
			view.relocate(dumpX[six] - placdX[six], y);
			getChildren().add(view);
			dPlacer[i] = view;

			view = new ImageView(picon2);
			view.setPreserveRatio(true);
			view.setFitWidth(pW);
			view.relocate(dumpX[six] + coldX[six] - placdX[six], y);
			getChildren().add(view);
			dPlacer[i+4] = view;
	 		y += dumpdY[six];
		}

		// card markers at the columns
		x = colX[six] + mdX[six];
	    for(int i=0; i<8; i++) {
			view = new ImageView(micon1);
			cMarkers[i] = view;
			view.relocate(x, colY[six] - 16.0);
			view.setVisible(true);
			getChildren().add(view);
			x += coldX[six];
		}
	    
		// preview markers
		x = prevX[six] + mdX[six];
	    for(int i=0; i<6; i++) {
			view = new ImageView(micon1);
			pMarkers[i] = view;
			view.relocate(x, bankY[six] - 16.0);
			view.setVisible(true);
			getChildren().add(view);
			x += coldX[six];
		}
	    
		// Dump markers
		x = dumpX[six] + cardW[six] + 12.0;
		y = colY[six] + mdY[six];
	    for(int i=0; i<4; i++) {
			view = new ImageView(micon1);
			dMarkers[i] = view;
			view.relocate(dumpX[six] - 18.0, y);
			view.setVisible(true);
			getChildren().add(view);

			view = new ImageView(micon1);
			dMarkers[i+4] = view;
			view.relocate(x + coldX[six], y);
			view.setVisible(true);
			getChildren().add(view);
	 		y += dumpdY[six];
		}

		// Dump Button
		Image btnDI = new Image(M.glib + "btndump2.png");
		btnDW = btnDI.getWidth();
		btnDump = new ImageView(btnDI);
		btnDump.setPreserveRatio(true);
		btnDump.setFitWidth(btnDW * sf);
		btnDump.relocate(btnDX[six], btnDY[six]);
		btnDump.setId("DUMP");
		btnDump.setCursor(hand);
		Tooltip.install(btnDump, new Tooltip(T.get(23)));
		btnDump.addEventFilter(MouseEvent.MOUSE_PRESSED, M.pressedHandler);
		// The button is shown only when G.autoDump is off; presses go to the main pane's handler,
		// which can tell it by the id DUMP.
		btnDump.setVisible(!G.autoDump);
		getChildren().add(btnDump);

		// create the full deck of cards
		int nr = 0;
		for(int n=0; n<2; n++) {
			for(int i=0; i<4; i++) {
				for(int j=0; j<13; j++) {
					Card card = new Card(this, nr, G.cardsuit[i], G.cardvalue[j]);
					card.setPreserveRatio(true);
					card.setFitWidth(cardW[six]);
					G.origdeck.add(card);

					card.turn(false, true); // turn downwards, always
					// Every card starts face down, stacked on the spread origin.
					card.cX = spreadX[six];
					card.cY = spreadY[six];
					card.relocate(spreadX[six], spreadY[six]);
					getChildren().add(card);
					nr++;
				}
			}
		}
	}
	
	//============
	public void calcXY() { 
	//============
		// calculate card-scaled coordinate values
		for(int s=0; s<3; s++) {
			double f = M.sfarr[s];
			colX[s] = colX[3] * f;
			colY[s] = colY[3] * f;		
			coldX[s] = coldX[3] * f;
			defdY[s] = defdY[3] * f;
			dumpX[s] = dumpX[3] * f;
			dumpdY[s] = dumpdY[3] * f;
			bankY[s] = bankY[3] * f;
			prevX[s] = prevX[3] * f;
			spreadX[s] = spreadX[3] * f;
			spreadY[s] = spreadY[3] * f;
			spdX[s] = spdX[3] * f;
			spdY[s] = spdY[3] * f;
			cardH[s] = cardH[3] * f;
			cardW[s] = cardW[3] * f;
			placdX[s] = placdX[3] * f;
			placdY[s] = placdY[3] * f;
			mdY[s]  = mdY[3] * f;
			btnDY[s] = btnDY[3] * f;
		}
	}

	//=============
	public void setCoords() {
	//=============
		
	   double x = colX[six];
	   // Columns are spaced coldX apart from colX; at base scale this gives 97, 202, 307 and so on
	   // up to 832.
	   for(int col=0; col<8; col++) {
		   mx[col] = x;
		   x += coldX[six];
		}
		// At base scale cardSpace is 467 - 16 - 109 = 342, so a column's lowest card placed at
		// colY + 342 ends exactly at the bank row.
		cardSpace = bankY[six] - colY[six] - cardH[six];
	}

	//=================
	public void resizeBoard(int six) {
	//=================
		
		double x, y;
		// The arrays are not recomputed here, so six must be an index whose slots calcXY has
		// already filled.
		this.six = six;
		sf = M.sfarr[six];
		double pW = placeW * sf;
		setCoords();
		
		for(int i=0; i<8; i++) {
			cPlacer[i].setFitWidth(pW);
			cPlacer[i].relocate(mx[i] - placdX[six], colY[six] - placdY[six]);
			cMarkers[i].relocate(mx[i] + mdX[six], colY[six] - 16.0);
		}
		
		bPlacer.setFitWidth(pW);
		bPlacer.relocate(colX[six] - placdX[six], bankY[six] - placdY[six]);

		x = prevX[six];
		for(int i=0; i<6; i++) {
			pPlacer[i].setFitWidth(pW);
			pPlacer[i].relocate(x - placdX[six], bankY[six] - placdY[six]);
			pMarkers[i].relocate(x + mdX[six], bankY[six] - 16.0);
			x += coldX[six];
		}

		y = colY[six] - placdY[six];
		for(int i=0; i<4; i++) {
			dPlacer[i].setFitWidth(pW);
			dPlacer[i].relocate(dumpX[six] - placdX[six], y);
			dPlacer[i+4].setFitWidth(pW);
			dPlacer[i+4].relocate(dumpX[six] + coldX[six] - placdX[six], y);
			y += dumpdY[six];
		}
		
		x = dumpX[six] + cardW[six] + 12.0;
		y = colY[six] + mdY[six];
	    for(int i=0; i<4; i++) {
			dMarkers[i].relocate(dumpX[six] - 18.0, y);
			dMarkers[i+4].relocate(x + coldX[six], y);
			y += dumpdY[six];
		}
	    
	    btnDump.setFitWidth(btnDW * sf);
	    btnDump.relocate(btnDX[six], btnDY[six]);
	    
		// Card widths follow cardW directly rather than sf.
		for(int i=0; i<104; i++) {
			Card c = G.origdeck.get(i);
			c.setFitWidth(cardW[six]);
		}
		
		// During play every pile's cards move to the new coordinates; otherwise the deck is
		// re-spread unless G.spreadSw is set, which spreadCards sets when it starts its animation.
		if(G.game_state == Game.PLAYING) { // if in game, move cards to new relative positions
			for(int col=0; col<8; col++) {
				y = colY[six];
				ArrayList<Card> al = G.cols.get(col);
				for(int i=0; i<al.size(); i++) {
					Card c = al.get(i);
					c.cX = mx[col];
					c.cY = y;
					c.relocate(c.cX, c.cY);
					// Cards are first stacked with the existing step coldY, indexed by the card's
					// own col field; adjustCardSpace then recomputes the step for the new
					// cardSpace and relocates them only if the step changed.
					y += coldY[c.col];
				}
				adjustCardSpace(col);
			}

			for(int i=0; i<G.bank.size(); i++) {
				Card c = G.bank.get(i);
				c.cX = colX[six];
				c.cY = bankY[six];
				c.relocate(c.cX, c.cY);
			}
			
			// All cards of one preview pile are placed on the same spot, coldX apart from pile to
			// pile.
			for(int col=0; col<6; col++) {   
				ArrayList<Card> al = G.preview.get(col);
				x = col * coldX[six] + prevX[six];
				for(int i=0; i<al.size(); i++) {
					Card c = al.get(i);
					c.cX = x;
					c.cY = bankY[six];
					c.relocate(c.cX, c.cY);
				}
			}

			// Dumps 0 to 3 fill the left dump column and dumps 4 to 7 the right one, matching the
			// placer layout.
			for(int d=0; d<4; d++) {
				ArrayList<Card> al = G.dumps.get(d);
				y = d * dumpdY[six] + colY[six];
				for(int i=0; i<al.size(); i++) {
					Card c = al.get(i);
					c.cX = dumpX[six];
					c.cY = y;
					c.relocate(c.cX, c.cY);
				}
			}
			for(int d=0; d<4; d++) {
				ArrayList<Card> al = G.dumps.get(d+4);
				x = dumpX[six] + coldX[six];
				y = d * dumpdY[six] + colY[six];
				for(int i=0; i<al.size(); i++) {
					Card c = al.get(i);
					c.cX = x;
					c.cY = y;
					c.relocate(c.cX, c.cY);
				}
			}
			// Returning here skips the re-spread below.
			return;
		}
		if(!G.spreadSw)
			spreadCards(false);
	}

	//==============
	public void boardInit() {  // initialize the board for a new game
	//==============
		
		G.bank.clear();
		for(int i=0; i<8; i++) {
			ArrayList<Card> al = G.cols.get(i);
			al.clear();
			coldY[i] = defdY[six];
			G.lastcv[i] = 0;
			G.lastcs[i] = ' ';
			
			al = G.dumps.get(i);
			al.clear();
			// Dumps 0 to 3 get a last value of 0 and dumps 4 to 7 a last value of 14, just outside
			// the card values 1 to 13 on either side.
			if(i<4) G.lastdv[i] = 0;
			else    G.lastdv[i] = 14;

			// Only six preview piles exist, so indexes 6 and 7 skip them.
			if(i<6) {
				al = G.preview.get(i);
				al.clear();
			}
		}
		G.updateScore();
		if(G.markSw) clearMarkers();
	}
	
	//================================
	public void spreadCards(boolean animate) {
	//================================

		double x = spreadX[six];
		double y = spreadY[six];
		double dy = -spdY[six];
		if(animate) { // sprinkle the cards in a nice way
			
			for(int i=0; i<104; i++) {
				Card card = G.origdeck.get(i);
				card.turn(false, false);  // turn downwards
				// Positions are not changed in this branch: each card only gets the target tX/tY
				// and is queued on G.cardsToMove before G.moveTimer is started with a 70 ms delay.
				card.tX = x;
				card.tY = y;
				// Bringing cards to front in deck order makes each later card draw above the
				// earlier ones.
				card.toFront();
				G.cardsToMove.add(card);

				if(i==52) dy = spdY[six];
				x += spdX[six];
				y += dy;
			}
			G.mCard = null;
			G.mCount = 20;
			G.spreadSw = true;
			G.moveTimer.setDelay(Duration.millis(70.0));
			G.moveTimer.play();
			G.playSound(Game.S_SHUFFLE, false);
			 
		} else {  // spread without animation
			for(int i=0; i<104; i++) {
				Card card = G.origdeck.get(i);
				card.cX = x;
				card.cY = y;
				card.relocate(x, y);
				if(i==52) dy = spdY[six];
				x += spdX[six];
				y += dy;
			}
		}
	}
	
	//=======================
	public void adjustColumns() {
	//=======================
		for(int col=0; col<8; col++) {
			adjustCardSpace(col);
		}
	}

	//===============================
	public void adjustCardSpace(int col) {
	//===============================

		ArrayList<Card> al = G.cols.get(col);
		int antal = al.size();
		// An empty column keeps its previous coldY.
		if(antal == 0) return;
		// The step shares cardSpace evenly, capped at defdY: at base scale 10 cards give 34.2,
		// capped to 25, while 20 cards give 17.1.
		double dY = cardSpace / antal;  
		if(dY > defdY[six]) dY = defdY[six];
		// An unchanged step means the cards already sit at the right places, so nothing is moved.
		if(dY == coldY[col]) return;
		coldY[col] = dY;
		double y = colY[six];
		for(int i=0; i<antal; i++) {
			Card card = al.get(i);
			// x is recomputed from col and equals mx[col].
			card.cX = col * coldX[six] + colX[six];
			card.cY = y;
			card.relocate(card.cX, card.cY);
			y += dY;
		}		
	}

	//===================
	public void clearMarkers() {
	//===================
		for(int col=0; col<8; col++) {
			// All eight column and dump markers are hidden, but only six preview markers exist.
			cMarkers[col].setVisible(false);
			dMarkers[col].setVisible(false);
			if(col<6) pMarkers[col].setVisible(false);
		}
	}

	//=======================
	public void saveMarkers() {
	//=======================
		for(int col=0; col<8; col++) {
			// Restoring without an earlier save hides every marker, since the snapshot arrays
			// start false.
			cmSave[col] = cMarkers[col].isVisible();
			dmSave[col] = dMarkers[col].isVisible();
			if(col<6) pmSave[col] = pMarkers[col].isVisible();
		}
	}

	//==========================
	public void restoreMarkers() {
	//==========================
		for(int col=0; col<8; col++) {
			cMarkers[col].setVisible(cmSave[col]);
			dMarkers[col].setVisible(dmSave[col]);
			if(col<6) pMarkers[col].setVisible(pmSave[col]);
		}
	}

	//=========================
	public void changeDeck(String newDeck) {
	//=========================
		G.deckName = newDeck;
		// setFront only replaces the stored front image, so face-up cards are turned up again with
		// always set to show it; face-down cards keep the back.
		G.loadCardImages();
		for(int i=0; i<104; i++) {
			Card card = G.origdeck.get(i);
			card.setFront();
			if(card.turned) card.turn(true, true);
		}
	}
	
	//========================
	public void changeBack(String newBack) {
	//========================
		G.backName = newBack;
		// Only face-down cards are redrawn to pick up the newly loaded back image.
		G.loadBackImage();
		for(int i=0; i<104; i++) {
			Card card = G.origdeck.get(i);
			if(!card.turned) card.turn(false, true);
		}
	}

	//========================
	public void changeLang(int lang) {  // and update texts in active dialogs
	//========================
		T.setLang(lang);
		G.lang = lang;
		
		M.quitBtn.setImage(M.quitImg[lang]);
		
		Tooltip.install(M.newBtn, new Tooltip(T.get(0)));
		Tooltip.install(M.quitBtn, new Tooltip(T.get(1)));
		Tooltip.install(M.statBtn, new Tooltip(T.get(2)));
		Tooltip.install(M.settingsBtn, new Tooltip(T.get(3)));
		Tooltip.install(M.aboutBtn, new Tooltip(T.get(4)));
		Tooltip.install(M.exitBtn, new Tooltip(T.get(5)));

		Tooltip.install(M.navPanel.resetBtn, new Tooltip(T.get(58)));
		Tooltip.install(M.navPanel.backBtn, new Tooltip(T.get(59)));
		Tooltip.install(M.navPanel.markBtn, new Tooltip(T.get(60)));
		Tooltip.install(M.navPanel.gomarkBtn, new Tooltip(T.get(61)));
		Tooltip.install(M.navPanel.forwardBtn, new Tooltip(T.get(62)));
		Tooltip.install(M.navPanel.resumeBtn, new Tooltip(T.get(63)));
		
		M.scorePanel.txt1.setText(M.T.get(64));
		M.scorePanel.txt2.setText(M.T.get(65));
		M.scorePanel.txt3.setText(M.T.get(66));
		M.scorePanel.txt4.setText(M.T.get(67));
		
		Tooltip.install(btnDump, new Tooltip(T.get(23)));
		
		if(M.statDlg != null) {
			M.statDlg.setTitle(T.get(2));
			M.statDlg.lblA.setText(T.get(44));
			M.statDlg.lblS.setText(T.get(47));
			M.statDlg.lblH.setText(T.get(51));
			M.statDlg.lblT.setText(T.get(55));
			M.statDlg.a1Label.setText(T.get(45));
			M.statDlg.a2Label.setText(T.get(46));
			M.statDlg.s1Label.setText(T.get(48));
			M.statDlg.s2Label.setText(T.get(49));
			M.statDlg.s3Label.setText(T.get(50));
			M.statDlg.h1Label.setText(T.get(52));
			M.statDlg.h2Label.setText(T.get(53));
			M.statDlg.h3Label.setText(T.get(54));
			M.statDlg.resetBtn.setText(T.get(56));
		}
		if(M.aboutDlg != null) {
			M.aboutDlg.label2.setText(T.get(41));
			M.aboutDlg.helpBtn.setText(T.get(43));
		}
		if(M.help != null) {
			M.help.setTitle("AlgerianFX " + T.get(43));
		}
	}

	} // end class BoardPane
