import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Data {
	static final String DATAFILE = "Tempo.txt";
	static final String DATABIN = "Tempo.bin";
	/**
	 * Four-byte header that saveBinary writes ahead of the data and loadBinary checks; on a
	 * mismatch loadBinary returns false and load falls back to the text file.
	 */
	static final byte[] BINVERSION = new byte[]{'T', 'P', '0', '1'};
		
	private Tempo tempo;
	
	protected ListeJour listJour;
	protected ListeConge listConges;
	protected ListeType listType;

	protected static final int NONEED = 0;
	protected static final int MODIF = 1;
	
	private int saveMode = NONEED;
	private static final int MAXBACKUP = 3;
	private int defaultPanel = -1; 
	private int defaultSaveMode = -1;
	private Vector<Buf[]> undo = new Vector<Buf[]>(10); 
	private int nUndo = 0; 
	
	Data(Tempo _tempo) {
		tempo = _tempo;
		listType = new ListeType(tempo);
		listJour = new ListeJour(tempo);
		listConges = new ListeConge(tempo);
	}
	
	protected void clear() {
		listType.clear();
		listJour.clear();
		listConges.clear();
	}
	
	protected boolean shouldSaved() {
		return saveMode != NONEED;
	}

	protected int getSaveMode() {
		return saveMode;
	}
	
	protected void setSaveMode(int v) {
		saveMode = v;
		tempo.resumeMenu();
	}
	

	/**************************/
	/* ETATS CONNUS POUR TYPE */
	/**************************/
	
	static final String[][] TYPEDEF = new String[][]{ 
		// NAME       COMMENT                  DEBUT   FIN     PAUSE   DUREE  REF   REFC     COULEUR
		{ "Ouvré",    "Jour ouvré normal",     "08:45","16:40","00:50","",    "07:30", "",     ""        },  
		{ "Demi-congé", "Demi-jour de congé",  "08:45","12:00","",     "",    "03:45", "0.5 Congé", "Vert"    },  
		{ "Congé",    "Congé",                 "",     "",     "",     "",    "",      "1",    "Vert"    },  
		{ "Extra",    "Heures supplémentaires","",     "",     "",     "",    "00:00", "",     "Brun"    },  
		{ "Récup",    "Jour de récupération",  "",     "",     "",    "00:00","07:30", "",     "Bleu"    },  
		{ "Maladie",  "Jour de maladie",       "",     "",     "",     "",    "",      "",     "Rouge"   },
		{ "RTT",      "Jour RTT",              "",     "",     "",     "",    "",      "1",    "VertFoncé" },  
		{ "Demi-RTT",  "Demi RTT",              "08:45","12:00","",     "",    "03:45", "0.5 RTT",  "VertFoncé"   },  
	    { "Mission",  "En mission",            "",     "",     "",    "07:30","07:30", "",     "BrunFoncé"     },
	    { "Parental", "Congé de présence parentale", "",     "",     "",    "",    "",      "",     "Rouge"     },
	    { "Garde",    "Garde d'enfants malades", "",     "",     "",    "",    "",      "",     "Rouge"     }
	};
	/**
	 * Order in which loadTEMPODAT adds the TYPEDEF rows to listType; each row index 0..10 appears
	 * exactly once, so the length must stay equal to TYPEDEF.length.
	 */
	static final int[] N = new int[]{ 0, 2, 1, 6, 7, 8, 3, 4, 5, 10, 9 };
	
	
	/**************************/
	/* GESTION  JOURNEE CONNUE
	/**************************/
	protected static boolean isJourneeOuvree(int nbJour) {
		int sem = MyDate.getSem(MyDate.getDate(nbJour));
		return sem != 5 && sem != 6;
	}
	
	
	/**************************/
	/* LOAD                   */
	/**************************/

	protected void load() throws Exception {
		File binFile = new File(DATABIN);
		File txtFile = new File(DATAFILE);
		
		// Si aucun des fichiers n'existe, on regarde si tempodat peut être relu
		if( txtFile.exists()==false && binFile.exists()==false ) {
			loadTEMPODAT();
			return;
		}
		
		// Si le txt a été modifié après le bin ou si le bin n'existe pas, on lit le txt
		if( (txtFile.exists() && txtFile.lastModified() > binFile.lastModified()) ) {
			new ParfileReader(DATAFILE, tempo);
			// Marking as modified makes the next save rewrite the binary from the text data.
			saveMode = MODIF;
		} 
		// Sinon on tente de lire depuis le bin
		else {
			try { 
				// Si la lecture est un succès, tout est ok
				if( loadBinary()==true ) {
					// ok
				}
				// Si la lecture n'est pas possible, on tente d'importer le txt 
				else {
					new ParfileReader(DATAFILE, tempo);
					saveMode = MODIF;
				}
			}
			// La lecture est un échec !
			catch( Exception e ) {
				e.printStackTrace();
				// A failed binary read may have partly filled the lists; they are emptied before
				// the text is parsed again.
				clear();
				JOptionPane.showMessageDialog(tempo,
						 "La lecture binaire est impossible.\n("+e+")\n\n"+
						 "Tempo va tenter de reprendre les données\n"+
						 "via la sauvegarde ASCII !");
				new ParfileReader(DATAFILE, tempo);
				saveMode = MODIF;
			}
		}
		postLoad();
		resume();
	}
	
	protected boolean loadBinary() throws Exception {
		Date t1 = new Date();
		File file = new File(DATABIN);
		
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		
		// On charge le buffer
		byte[] b = new byte[4];
		raf.readFully(b);
		
		// On vérifie le code de version
		String version = new String(b);
		String attendue = new String(BINVERSION);
		if (!version.equals(attendue) ) {
			System.out.println("Données binaires non compatible ! (trouvé ["+version+"], attend ["+attendue+"]");
			raf.close();
			return false;
		}
		// Everything after the 4-byte header is data.
		int len = (int) raf.length() - 4;
		Buf buf = new Buf(len);
		raf.readFully(buf.buf);
		raf.close();
		
		// Must read in the same order memoBinary writes: types, congés, jours.
		readBinary(buf);
		long t = (new Date().getTime()-t1.getTime());
		System.out.println("Lecture binaire en "+t/1000.0+"s de\n"+
				listType.size()+" types, "+listJour.size()+" jours, "+listConges.size()+" congés");
		return true;
	}
	
	private String getBackupName(int nb) {
		return "Tempo"+nb+".txt";
	}
	
	private void backup() throws Exception {
		// On réalise le décalage des fichiers de backup
		for(int i=MAXBACKUP; i>1; i--) {
			String backupName = getBackupName(i);
			String backupNamePrev = getBackupName(i-1);

			File fi = new File(backupName);
			File fimoins = new File(backupNamePrev);

			if( fimoins.isFile() && fimoins.canRead() ) {
				// Only the oldest slot can still be occupied; lower slots were emptied by the
				// previous iteration.
				if( i==MAXBACKUP ) fi.delete();
				fimoins.renameTo(fi);
			}
		}
		
		// On réalise la sauvegarde
		File file = new File(getBackupName(1));
		file.delete();
		new File(DATAFILE).renameTo(file);
	}
	
	/**************************/
	/* SAVE                   */
	/**************************/

	protected void save() {
		// Rien à faire si les donness n'ont pas été modifiées
		if( shouldSaved()==false ) return;
		
		tempo.setCursor( Cursor.WAIT_CURSOR );

		try {
			// Backup moves Tempo.txt away before it is rewritten. If an exception escapes,
			// saveMode stays set so the next save tries again; saveBinary catches its own errors,
			// so they do not prevent the reset below.
			backup();
			new ParfileWriter(tempo, DATAFILE);
			saveBinary();	
			tempo.setCursor( Cursor.DEFAULT_CURSOR );
		}
		catch(Exception e) {
			e.printStackTrace();
			tempo.setCursor( Cursor.DEFAULT_CURSOR );
			return;
		}
		
		// Les données sont à jour par rapport à la sauvegarde
		setSaveMode(NONEED);
	}
	
	
	/**************************/
	/* POSTLOAD               */
	/**************************/
	
	protected void postLoad() {
		// On trie les listes
		listJour.tri();
		// Names read from the files are resolved to Type objects here, so listType must already be
		// complete; resume relies on every day having a type.
		listConges.tri();
		
		// On référence les CodeTypes dans les jours
		for(Iterator iter = listJour.iterator(); iter.hasNext();) {
			Jour jour = (Jour) iter.next();
			if( jour.tmpType!=null ) {
				jour.setType(listType.getType(jour.tmpType));
				jour.tmpType = null;
			}
		}

		// On référence les typeC dans les types
		for(Iterator iter = listType.iterator(); iter.hasNext();) {
			Type type = (Type) iter.next();
			if( type.tmpTypeRefC!=null ) {
				type.typeRefC = listType.getType(type.tmpTypeRefC);
				type.tmpTypeRefC = null;
			}
		}
		
		// On référence les CodeTypes dans les CP
		for(Iterator iter = listConges.iterator(); iter.hasNext();) {
			Conge conge = (Conge) iter.next();
			if( conge.tmpTypeRefC!=null ) {
				conge.typeRefC = listType.getType(conge.tmpTypeRefC);
				conge.tmpTypeRefC = null;
			}
		}
	}
	
	protected void resume() {
		// Compilation des bilans
		resumeBilan();
		
		// On met à jour les modèles de tables et tous les affichages
		listJour.resumeCumul();
		listJour.fireTableDataChanged();
		listConges.fireTableDataChanged();
		listType.fireTableDataChanged();
		listType.resumeList();
		
		if( tempo.panelPointeuse!=null) {
			tempo.panelPointeuse.resumeButtons();
			tempo.resumeInfoPanelConge();
		}
		if( tempo.panelConge!=null) tempo.panelConge.resumeButtons();
		if( tempo.panelType!=null) tempo.panelType.resumeButtons();
		if( tempo.panelBilan!=null) tempo.panelBilan.tableChanged();
		
		try {tempo.resumeMenu();}
		catch(Exception e) {}
	}
	
	protected void resumeBilan() {
		// Complication des bilans, en particulier les réf C
		for(Iterator iter = listType.iterator(); iter.hasNext();) {
			Type type = (Type) iter.next();
			type.resetCompteurs();
		}
		// Each day adds 1 to its own type, or, when its type points to another type through refC,
		// adds getRefC() to that other type instead; a refC of 0.5 adds 0.5 to the target and
		// nothing to the day's own type.
		for(Iterator iter = listJour.iterator(); iter.hasNext();) {
			Jour jour = (Jour) iter.next();
			
			// Origine du bilan
			Type type = jour.getType();
			
			// Cible du bilan à incrémenter
			Type typeRefC = type.getTypeRefC();
			
			// Valeur à incrémenter
			double inc = 1;
			// A type whose refC points to itself counts 1 per day like one without refC.
			if( typeRefC!=null && typeRefC!=type ) {
				inc = type.getRefC();
				type = typeRefC;
			}
			type.total += inc;
			type.incrNbParAnnee(jour.getAnnee(), inc);
		}	
	}

	
	
	
	/*********************************/
	/* BINARY MEMO et LECTURE binaire */
	/*********************************/
	
	/**
	 * Enregistre toutes les données au format binaire
	 *
	 */
	protected void saveBinary() {
		Date t1 = new Date();
		
		// On calcule la taille à réservée au buffer
		int sizebuf = sizeOf(); 
		
		// On crée le buffer et on s'en sert
		Buf buf = new Buf(sizebuf);
		// The buffer holds exactly sizeOf() bytes, so each list's sizeOf must match what its
		// memoBinary writes.
		memoBinary(buf);
		
		// On écrit le buffer dans le fichier à partir d'un random access
		try {
			File file = new File(DATABIN);
			// RandomAccessFile in "rw" mode does not truncate, so the old file is deleted first to
			// avoid leftover trailing bytes.
			file.delete();
			
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.write(BINVERSION);
			raf.write(buf.buf);
			raf.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		long t = (new Date().getTime()-t1.getTime());
		System.out.println("Ecriture binaire en "+t/1000.0+"s");
	}
	
	/**
	 * Enregistre toutes les données
	 *
	 */
	protected void memoBinary(Buf buf) {
		listType.memoBinary(buf);
		listConges.memoBinary(buf);
		listJour.memoBinary(buf);
	}
	
	
	/**
	 * Lit toutes les données
	 *
	 */
	protected void readBinary(Buf buf) {
		listType.readBinary(buf);
		listConges.readBinary(buf);
		listJour.readBinary(buf);
	}
	
	/**
	 * Calcule le volume occupué par les données
	 *
	 */
	protected int sizeOf() {
		return listType.sizeOf()+listConges.sizeOf()+listJour.sizeOf();
	}
	
	
	
	
	
	/*********************************/
	/* BINARY INTERFACE               */
	/*********************************/

	private void postReadBinaryInterface() {
		if( defaultPanel!=-1 ) {
			tempo.tab.setSelectedIndex(defaultPanel);
			defaultPanel = -1;
		}
		if( defaultSaveMode!=-1 ) {
			saveMode = defaultSaveMode;
			defaultSaveMode = -1;
		}
		listJour.validDefaultTableSelection();
		listConges.validDefaultTableSelection();
		listType.validDefaultTableSelection();
	}
	private void memoBinaryInterface(Buf buf) {
		listType.memoBinaryInterface(buf);
		listConges.memoBinaryInterface(buf);
		listJour.memoBinaryInterface(buf);
		// Write order must match readBinaryInterface, and sizeOfInterface counts these two 4-byte
		// integers.
		buf.memoInteger(tempo.tab.getSelectedIndex()); // idx du panel
		buf.memoInteger(saveMode);
	}
	private void readBinaryInterface(Buf buf) {
		listType.readBinaryInterface(buf);
		listConges.readBinaryInterface(buf);
		listJour.readBinaryInterface(buf);
		defaultPanel = buf.readInteger();
		defaultSaveMode = buf.readInteger();
	}
	protected int sizeOfInterface() {
		return listType.sizeOfInterface()+listConges.sizeOfInterface()+listJour.sizeOfInterface()+
			4+ // tempo.tab.idx
			4; // tempo.saveMode

	}
	

	
	/*********************************/
	/* UNDO/REDO                     */
	/*********************************/
	
	protected boolean canUndo() {
		// nUndo counts how many snapshots back from the end the displayed state is; with 3
		// snapshots and nUndo 0, index 2 is valid.
		int idx = undo.size()-(nUndo+1);
		return idx>=0 && idx<undo.size();
	}

	protected boolean canRedo() {
		 // True only when nUndo is at least 2; from nUndo 2 a redo applies the last snapshot.
		 int idx = undo.size()-(nUndo-1);
		 return idx>=0 && idx<undo.size();
	}

	protected void undo() {
		if( canUndo()==false ) return;
		
		// Si aucun undo n'est disponible, on mémorise la situation dans la liste des undo
		if( nUndo==0 && memoUndo() ) nUndo = 1;
		
		// On incrémente le nb de undo
		nUndo++;
		
		// On applique la liste des précédents undos
		setUndo(undo.get(undo.size()-nUndo));
	}
	
	protected void redo() {
		if( canRedo()==false ) return;
		
		// On décrémente le nb de undo
		nUndo--;

		// On applique la liste des précédents undos
		setUndo(undo.get(undo.size()-nUndo));
	}
	
	protected boolean memoUndo() {
		// Mémorisation de l'état actuel
		Buf[] bufs = getUndo();
		
		// Et on considère que tout ce qui a été annulé (à partir de NUNDO) doit être oublié
		// Note : si NUNDO==0, cela revient à ne rien retirer de la liste
		
		// Si NUNDO=0 et le dernier Buf a la même valeur que le BUF courant,
		// On ne mémorise rien dans les undo !
		if( nUndo==0 && undo.size()>0 && undo.get(undo.size()-1)[0].equals(bufs[0]) ) {
			return false;
		}
				
		// Storing a new state after undoing discards the nUndo snapshots that redo could have
		// reached.
		for(int i=0; i<nUndo; i++) undo.remove(undo.size()-1);

		// Et ca permet de ne pas réinitialiser NUNDO à chaque fois...
		nUndo = 0;

		undo.add(bufs);
		
		try {tempo.resumeMenu();}
		catch(Exception e) {}
		return true;
	}
	
	private void setUndo(Buf[] bufs ) {
		clear();
		
		bufs[0].reset();
		readBinary(bufs[0]);
		
		postLoad();
		resume();
		
		// Interface state is read after the lists are rebuilt because the table selections apply
		// to their rows.
		bufs[1].reset();
		readBinaryInterface(bufs[1]);
		postReadBinaryInterface();
	}
	
	private Buf[] getUndo() {
		// On récrée les buffs
		Buf[] bufs = new Buf[2];
		bufs[0] = new Buf(sizeOf());
		memoBinary(bufs[0]);
		
		bufs[1] = new Buf(sizeOfInterface());
		memoBinaryInterface(bufs[1]);
		
		return bufs;
	}
	
	protected void resetUndo() {
		undo.clear();
		nUndo = 0;
	}
	
	
	protected void loadTEMPODAT() {
		// On vérifie ou non la présence de fichier TEMPODAT compatible
		File oldJourFile = new File("TEMPOJ.DAT");
		File oldFile = new File("TEMPO.DAT");
		if( oldJourFile.exists()==false && oldFile.exists()==false ) return;

		// On demande la confirmation de l'utilisateur
		if (JOptionPane.showConfirmDialog(tempo, 
				"Vous ne disposez pas encore de données compatibles avec Tempo v2.03 !\n"+
				"Voulez-vous récupèrer les données de la précédente version ?\n"+
				" \n"+
				"Notez qu'il sera nécessaire de vérifier a posteriori les références horaires\n"+
				"pour les jours EXTRA dans le cas où elles diffèrent de 7:30 par jour.", 
				"", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) return;
		
		
		// Numéro du dernier jour dans le TEMPODAT
		Jour jour = new Jour();
		jour.setDate("6/2/2000");
		// Adding decalage to a TEMPO.DAT day number maps legacy day 5881 to 6/2/2000 in Jour
		// numbering.
		int decalage = jour.getNbJour()-5881;
		jour.setDate("1/1/2009");
		int last = jour.getNbJour();
		jour.setDate("1/1/2002");
		int last6 = jour.getNbJour();
		
		// On efface (au cas où)
		clear();
		
		// On lit les CP dans TEMPOJ.DAT
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(oldJourFile)));
			String line;
			// The year carries over from line to line until a line contains a new "20xx"; lines
			// before the first one get 2000.
			int annee = 2000;
			while( (line=in.readLine())!=null ) {
				System.out.println("==> "+line);
				Conge conge = new Conge();
				conge.setDate("1/1/"+annee);
				if( line.indexOf("RTT")>=0 ) conge.setTypeConges("RTT");
				else conge.setTypeConges("Congé");
				
				// The text before the first space is the day count and the rest is the comment; a
				// line without a space serves as both.
				int idx = line.indexOf(' ');
				if( idx==-1 ) {
					idx = line.length();
					conge.setComment(line);
				}
				else {
					conge.setComment(line.substring(idx+1));
				}
				
				try {conge.setVac(Integer.parseInt(line.substring(0, idx)));}
				catch(Exception e) {}
				
				int ic = line.lastIndexOf("20");
				// A "20" at position 0 is skipped because that is where the leading count sits.
				if( ic>0 ) {
					try {
						annee = Integer.parseInt(line.substring(ic, ic+4));
						conge.setDate("1/1/"+annee);
					}
					catch(Exception e) {}
				}
				listConges.add(conge);
			}
			in.close();
		} 
		catch(Exception e ) {
			e.printStackTrace();
		}
		
		// On lit tout depuis TEMPO.DAT
		try {
			// Without TEMPO.DAT an empty header alone is read: the former types are still added,
			// for the leave grants of TEMPOJ.DAT, and the import is marked to be saved.
			byte[] b = new byte[oldFile.exists() ? (int) oldFile.length() : 211];
			if (oldFile.exists()) {
				RandomAccessFile raf = new RandomAccessFile(oldFile, "r");
				raf.readFully(b);
				raf.close();
			}
			Buf buf = new Buf(b);

			// These header fields are read and discarded only to reach the first day record.
			buf.readBytes(new byte[81]);

			buf.readShort();
			buf.readShort();
			buf.readShort();
			buf.readShort();
			buf.readShort();
			buf.readShort();
			buf.readShort();
			buf.readShort();

			buf.skip(114);

			// Ajout des types
			for( int i=0; i<TYPEDEF.length; i++ ) {
				Type type = new Type();
				int n = N[i];
				type.setId(TYPEDEF[n][0]);
				type.setComment(TYPEDEF[n][1]);
				type.setDebut(TYPEDEF[n][2]);
				type.setFin(TYPEDEF[n][3]);
				type.setPause(TYPEDEF[n][4]);
				type.setDuree(TYPEDEF[n][5]);
				type.setRef(TYPEDEF[n][6]);
				type.setRefC(TYPEDEF[n][7]);
				type.setCouleur(TYPEDEF[n][8]);
				listType.add(type);
			}
			
			// Ajout des jours
			while( buf.hasNext() ) {
				// Each day record is six shorts, read until the buffer is exhausted.
				int nbjour = buf.readShort();
				int debut = buf.readShort();
				int fin = buf.readShort();
				int pause = buf.readShort();
				int duree = buf.readShort();
				int typeN = buf.readShort();
				
				Jour vd = new Jour();
				vd.setNbJour(nbjour+decalage);
				
				// On définit la référence temporelle
				int ref = 420;
				// Reference is 420 minutes (7:00), or 450 (7:30) for days on or after 1/1/2009 or
				// before 1/1/2002.
				if( nbjour+decalage>=last || nbjour+decalage<last6 ) ref += 30;
				
				// On paramètre suivant les types
				if( typeN!=6 && typeN!=2 && typeN!=3 &&typeN!=5) {
					vd.setDebut(debut);
					vd.setFin(fin);
				}
				if( typeN==0 ) vd.setPause(pause);
				// A code-3 day with zero duration becomes row 8 with the reference as its
				// duration; the check at the next step then also sets its reference to that value,
				// for example 450 and 450 for a day in 2010.
				if( typeN==3 && duree==0 ) {
					duree = ref;
					vd.setDuree(duree);
					typeN = 8;
				}
				if( typeN!=6 && typeN!=5 && typeN!=2 && typeN!=3) vd.setRef(duree);
				
				if( typeN==3) {
					vd.setRef(0);
					vd.setDuree(duree);
				}
				if( typeN==4 ) {
					vd.setRef(ref);
					// Stores the shortfall, for example a reference of 450 and a duration of 300
					// give 150.
					vd.setDuree(ref-duree);
				}
				if( (typeN==6 || typeN==5) && duree!=0 ) {
					vd.setRef(0);
					vd.setDuree(duree);
				}

				// On affecte le type trouvé
				if( typeN<TYPEDEF.length ) vd.setType(listType.getType(TYPEDEF[typeN][0]));

				// On ajoute
				listJour.add(vd);
			}
			System.out.println("Lecture de "+listJour.size()+" jours");
			
			// On effectue les postLoad et autres joyeusetés comme si on lisait les fichiers
			postLoad();
			resume();
			
			// Et on indique que c'est à sauver
			setSaveMode(MODIF);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
