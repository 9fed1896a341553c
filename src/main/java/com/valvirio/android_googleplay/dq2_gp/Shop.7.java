package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLView;

public class Shop extends SLObject {
	private static final int[][] FukubitiReelTbl;

	public Dq2 app;
	public int[] id = new int[5];
	public int[] index = new int[4];
	public int proc[] = new int[2];
	public int[] playerno = new int[2];
	public boolean flg;
	public SLView mpFukubikiClip;

	/*
	 * One frame of the lucky-draw (fukubiki) flow: ask, consume a ticket (item 41),
	 * spin and stop the three reels, then hand out the prize and clean up.
	 */
	public void shopFukubiki(){
		if(mpFukubikiClip!=null) mpFukubikiClip.hide();
		if(proc[0]==0) {
			index[0] = 0;
			index[1] = 0;
			index[2] = 0;
			id[0] = 260;
			id[1] = 280;
			id[2] = 300;

			APP.mpMessage().set(APP.mpData().getMessageData(3, 4, 0));

			proc[0] = 10;
			initFukubiki();
		}
		else if(proc[0]==10 && !APP.mpMessage().flg) {
			if(APP.mpMessage().val[0]==0) {
				APP.S_setRedrawFlg(true);

				playerno[0] = APP.mpPlayerData().checkItemAll(41);

				if(playerno[0]!=-1) {
					/* remove one ticket from the holder's inventory */
					for(int i=0;i<10;i++) {
						if(APP.mpPlayerData().item[playerno[0]][i]==41) {
							APP.mpPlayerData().delItem(playerno[0],i,false);
							break;
						}
					}

					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 4, 2),true);

					proc[0] = 100;
				}
				else {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 4, 1),true);

					proc[0] = 900;
				}
			}
			else {
				proc[0] = 900;
			}
		}
		else if(proc[0]==100 && !APP.mpMessage().flg) {
			APP.S_setRedrawFlg(true);
			APP.mpMessage().drawflg = true;

			if(APP.mpMessage().val[0]==0) {
				APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 4, 3),true);
			}

			proc[0] = 200;
		}
		else if(proc[0]==200 && !APP.mpMessage().flg) {
			APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 4, 4),true);

			proc[0] = 300;
			proc[1] = 0;

			setFukubikiUi(true);
		}
		else if(proc[0]==300 && !APP.mpMessage().flg) {
			for(int i=0;i<3;i++) {
				index[i] += id[i];
				index[i] %= 19200;
				if(id[i]<240) {
					id[i] -= 2;
					if(id[i]<50) {
						id[i] = 50;
						if((index[i]%1200)==0) {
							id[i]=0;
						}
						else if((1200-(index[i]%1200))<id[i]) {
							id[i] = (1200-(index[i]%1200));
						}
					}
				}
			}

			drawFukubikiReel();

			if(proc[1]<3) {
				/* the next reel may be stopped once the previous one has slowed down */
				boolean key = false;

				if(proc[1]==0) {
					key = true;
				}
				if(!key && id[proc[1]-1]<150) {
					key = true;
				}

				if(key && APP.S_getTouchPanel().isTouchTrig()) {
					app.sound.setSe(41, 5);
					id[proc[1]] = id[proc[1]]*3/4;
					proc[1]++;
				}
			}
			else {
				/* wait until the last reel has stopped */
				if(id[2]==0) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,13), true);
					proc[0] = 310;
				}
			}
		}
		else if(proc[0]==310) {
			drawFukubikiReel();

			if(!APP.mpMessage().flg) {
				int a = FukubitiReelTbl[(index[0]/1200)%16][0];
				int b = FukubitiReelTbl[(index[1]/1200)%16][1];
				int c = FukubitiReelTbl[(index[2]/1200)%16][2];

				if(a==b && b==c) {
					app.sound.PlayMapBgm(27);

					app.sound.soundRestartId[0] = GameData.maptbl[APP.mpMap().miCurrentMap].bgm;
					app.sound.data[0].ctrl.setVolume(0.0f);
					app.sound.soundSwapCtrl[0] = app.sound.data[0].ctrl;

					proc[0] = 320;
				}
				else if(a==b || a==c || b==c) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,11), true);
					app.playerdata.addItem(playerno[0], 41);
					proc[0] = 900;
				}
				else {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,12), true);
					proc[0] = 900;
				}
			}
		}
		else if(proc[0]==320) {
			/* keep the reels shown until the jingle has finished */
			if(app.sound.check(27)==-1) {
				index[0] = FukubitiReelTbl[(index[0]/1200)%16][0];
				index[1] = FukubitiReelTbl[(index[1]/1200)%16][1];
				index[2] = FukubitiReelTbl[(index[2]/1200)%16][2];

				APP.S_setMapBgm(true);

				if(index[0]==0) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,6), true);
					app.playerdata.addItem(playerno[0], 43);
				}
				else if(index[0]==1) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,7), true);
					app.playerdata.addItem(playerno[0], 42);
				}
				else if(index[0]==2) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,8), true);
					app.playerdata.addItem(playerno[0], 4);
				}
				else if(index[0]==3) {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,9), true);
					app.playerdata.addItem(playerno[0], 40);
				}
				else {
					APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3,4,10), true);
					app.playerdata.addItem(playerno[0], 36);
				}

				proc[0] = 900;
			}
			else {
				drawFukubikiReel();
			}
		}
		else if(proc[0]==900 && !APP.mpMessage().flg) {
			setFukubikiUi(false);

			APP.S_setRedrawFlg(true);

			APP.mpMessage().setContinuelocal(APP.mpData().getMessageData(3, 4, 5),true);

			proc[0] = 999;
		}
		else if(proc[0]==999 && !APP.mpMessage().flg) {
			endFukubiki();
			flg = false;
		}

		if(APP.mpMessage().flg && APP.mpMessage().selflg) {
			APP.S_setLabelDisp(true);
		}
		else {
		    APP.S_setLabelDisp(false);
		}

		backKeyGray( APP.mpMessage().selflg || !APP.mpMessage().flg ? false : true);
	}

}
