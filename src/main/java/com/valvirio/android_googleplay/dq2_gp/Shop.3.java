package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLObject;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

public class Shop extends SLObject{
    private static final int[][] FukubitiReelTbl;
    
    public Dq2 app;
    
    // 変数
    public int miSelect,
               miActive,
               miOldActive,
               miPlayerNum;
    public int[] tbl = new int[74];
    public int[] index = new int[4]; // 抽選処理用変数
    public int[] playerno = new int[2];
    public int miShopMode,
               shopno;
    
    // UI素材
    public CUIView mpBackUi,
                   mpCharaBase,
                   mpGoldUi;
    public CUIImageView[] mpGoldView = new CUIImageView[6];
    public CCtrlView[] mpUI = new CCtrlView[80];
    public CCtrlView mpAzukeGold;
    public SLView mpFukubikiClip;
    public SLRectView[] mpRect;
    public SLImageView[] mpFukubikiUi;
    public SLImage mpNumImg;
    
	public void drawDougunai(){
		String msg, orgMsg;
		APP.mpMessage().setValueName( APP.mpPlayerData().nameStr[ miPlayerNum ], 2 );
		msg = APP.gamedata().getTextEx( 159 );
		orgMsg = APP.mpMessage().getIfMessage( msg );
		
		orgMsg = APP.mpMessage().getValueMessage( orgMsg );
		
		msg = Main_Function.getConvLFString(orgMsg, APP.DefaultFont(), 200.0f);
		
		deleteUiAll();
		mpUI[0] = new CCtrlView();
		mpUI[0].setParam(
		         1, mpBackUi.getSize().x/2,
		         mpBackUi.getSize().y/2,
		         280.0f,
		         90.0f,
		         msg,
		         1
		         );
		mpBackUi.addChild(mpUI[0]);
	}
	
	public void drawHikidasiItem(){
		String[] itemName = new String[67];
	    boolean[] createUi = new boolean[67];
	    int[] uiType = new int[67],
          	  subType = new int[67];
	    SLVec2[] itemPos = new SLVec2[67];
	    SLVec2 itemLPos = new SLVec2();
	    int	cnt = 0;
	    float bw = APP.v().BACK_W/2;
	    float mw = APP.v().MAINUI_W;
	    float mh = APP.v().BATTLE_CMD_H;
	    hideTextView();
	    deleteUiAll();
	    mpBackUi.setSize(
	            APP.v().BACK_W,
	            APP.v().BACK_H2
	    );

	    for(int i=1;i<67;i++){
	        uiType[i] = 8;
	        subType[i] = 0;
	        itemPos[i] = new SLVec2();
	        itemPos[i].set(0,0);
	        itemPos[i].set(bw-mw/2+(int)(APP.v().BACK_W*(cnt/5)),15+(5+mh)*(cnt%5));

	        int it = APP.mpPlayerData().azuke_item[i];
	        if(it> 0){
	            itemName[i] = APP.mpData().getMessageData( 7,i,0 );
	            if(mpUI[i] != null){
	                SLFunc.ObjRelease( mpUI[i] );
	                mpUI[i] = null;
	            }

	            mpUI[i] = createCtrlUi(
	                    (miShopMode > 0x01)?uiType[i] : uiType[i],
	                    (miShopMode > 0x01)?subType[i] : subType[i],
	                    itemPos[i].x,
	                    itemPos[i].y,
	                    mw,
	                    mh,
	                    itemName[i],
	                    2,
				        true // アクティブアイテムか
	            );

	            createUi[i] = true;
	       
	            String t = String.format("%d",it);
	            CCtrlView tmpUi = new CCtrlView();
	            tmpUi.setParam(
	                    1,
	                    mw-1,
	                    mh-12,
	                    0.0f,
	                    0.0f,
	                    t,
	                    2
	            );
	            tmpUi.setFontSize(10.0f); 
	            mpUI[i].addChildSub(tmpUi);

	            if(cnt== 0){
	                if(mpUI[i].getCtrlView() != null){
	                   if(mpUI[i].getCtrlView().isEndAnim() == true)
	                    {
	                        mpUI[i].setTouchActive();
	                    }
	                }
	                miActive = i;
	                miOldActive = miActive;
	                drawItemInfo(false,shopno,0);
	            }

	            cnt++;
	        }
	    }

	    if(cnt>5){
	        mpBackUi.setPageMax((int)( (float)cnt/5.0f + 0.9f),0.0f,0);
	        mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y);
	    }else{
	    	mpBackUi.setPageMax(0, 1.0f);
	    	mpBackUi.setPage(1);
	        mpBackUi.deleteLRButton();
	    }
	    miSelect = -1;

	    mpBackUi.visible();

	    updateConnectView();
	}

	public void drawItemBuy(boolean init){
		String[] itemName = new String[6];
	    String[] itemPriceStr = new String[6];
	    int[] item = new int[6];
	    int	cnt = 0;
	    float mw = APP.v().MAINUI_W;
	    float mh = APP.v().BATTLE_CMD_H;
	    SLVec2[] itemPos = new SLVec2[6];
	    int[] valFlg = new int[6];
	    for(int i=0;i<6;i++){ 
	        item[i] =  tbl[i];
	        itemName[i] = "";       
	        itemPos[i] = new SLVec2();
	        itemPos[i].set(0,0);

	        boolean	dont_sale_multiple = false;
	        if(item[i] >0){                                         //アイテムリストデータが存在するので

	            if(mpUI[i] != null){
	                SLFunc.ObjRelease( mpUI[i] );
	                mpUI[i] = null;
	            }           
	            item[i] = item[i] & 0xff;
	            itemPos[i].set( 20 + ((i<=4)?(0):APP.v().BACK_W),(mh+5)*((i>=5)?(i-5):(i))+15);            
	            itemName[i] =  APP.mpData().getMessageData( 7,item[i],0 );
	            
	            if (item[i] == 51)
	            {            	
	            	itemName[i] = APP.gamedata().getTextEx( 3 );
	            	dont_sale_multiple = true;
	            }
	                        
	            mpUI[i] = createCtrlUi(
	                    (miShopMode > 0x01)?8 : 8,
	                    (miShopMode > 0x01)?0 : 0,
	                    itemPos[i].x,
	                    itemPos[i].y,
	                    mw,
	                    mh,
	                    itemName[i],
	                    2,
				        true // アクティブアイテムか
	            );

	            switch(miShopMode){
	                case 1:
	                {                   
	                    int buy = GameData.itemtbl[item[i]].sellval*2;
	                    if(buy > 0)
	                    {
	                        itemPriceStr[i] = String.format("%dG",GameData.itemtbl[item[i]].buyval);
	                        valFlg[i] = 16777216;
	                    }else
	                    {
	                        itemPriceStr[i] = APP.gamedata().getTextEx( 145 );
	                        valFlg[i] = 0;
	                    }
	                        
	                }
	                break;
	                case 2:
	                {
	                    int sell = GameData.itemtbl[item[i]].sellval;
	                    if(sell > 0){
		                    itemPriceStr[i] = String.format("%dG",sell);
		                    valFlg[i] = 16777216;
	                    }else
	                    {
	                    	itemPriceStr[i] = APP.gamedata().getTextEx( 145 );
	                        valFlg[i] = 0;
	                    }

	                    break;
	                }

	                default:

	                break;
	            }
	            
	            if(mpUI[i+10] != null){                                 //アイテム値段処理
	                SLFunc.ObjRelease( mpUI[i+10] );
	                mpUI[i+10] = null;
	            }           

	            
                if(valFlg[i] == 0){
                    mpUI[i+10] = createCtrlUi(
                            1,
                            valFlg[i] | 2 | 8,
                            itemPos[i].x+mw+54,
                            itemPos[i].y+mh/2,
                            0.0f,
                            0.0f,
                            itemPriceStr[i],
                            2,
                            false
                    );          
                }else{
			        mpUI[i+10] = createCtrlUi(
				        1,
                        valFlg[i] | 2,
                        itemPos[i].x+mw+54,
                        itemPos[i].y+8,
                        0.0f,
                        0.0f,
                        itemPriceStr[i],
                        2,
                        false
			        );
                }

	            if(dont_sale_multiple)
	            {
	            	mpUI[i+10].hide();
	            }	                	                
	            cnt++;
	        }
	    }
	    if(cnt >5){
	    	mpBackUi.setPageMax(2,0.0f,0);
	    	mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y);
	    }
	    else
	    {
	    	mpBackUi.setPageMax(1, 0.0f, 0);
	    }
	    miActive = 0;

	    if(mpUI[miActive].getCtrlView().isEndAnim() == true)
	    {
	        mpUI[miActive].setTouchActive();        
	    }

	    drawItemInfo(false,0,0);
	    mpCharaBase.visible();
	    drawCharaUi(true);

	    mpBackUi.visible();
	    mpBackUi.setGray(false);
	    mpBackUi.setTouchActionChild(true);
	    
	    updateConnectView();
	}

    /**
	 * アイテム情報を描画
	 */
	public void
	drawItemInfo(boolean init, int shopin, int item_no)
	{
		String text = APP.gamedata().getTextEx( 153 );
		String bougutext = APP.gamedata().getTextEx( 154 );
		
		int actItem = 1;
		if( ( shopno & 0xf000 ) != 0  && ( shopno & 0xf000 ) != 4096 ){
        	if( ( shopno & 0xf000 )  == 8192){
        		actItem = miActive;
        	}
        	else{
        		actItem = APP.mpPlayerData().item[ playerno[ 0 ] ][ miActive ] & 0xff;
        	}
		}else{
			actItem = tbl[ miActive ] & 0xff;
        }
    	
    	if(actItem >= 67)
    	{
    		actItem &= 0x000000ff;  //表示は制限する
    	}
		
		String info = APP.mpData().getMessageData( 9 , actItem, 0);
		
		deleteCtrlUi( 67 );
		mpUI[ 67 ] = createCtrlUi( 14,0,0,
				                   3 + (mpBackUi.getPos().y - 50) ,
				                   320,
						           50,
						           "",0,false);
		
		APP.S_registView(  0, mpUI[67] );
        
        deleteCtrlUi( 68 );
        deleteCtrlUi( 69 );

        mpUI[ 68 ] = createCtrlUi( 1,0,
		                        8,
				                7,
                                0.0f,0.0f,
                                info,
                                0,false);
        mpUI[68].setAutoDelete(false);

        if((GameData.itemtbl[ 	actItem ].type & 0x80)!=0){  
        	mpUI[ 69 ] = createCtrlUi( 1,0, 
	                           8,
				               28,
				               0.0f,0.0f,
			                   text,
                               0,false);
        }else
        {
        	mpUI[ 69 ] = createCtrlUi( 1,0, 
    	                           8,
    				               28,
    				               0.0f,0.0f,
    			                   bougutext,
    			                   0,false);
        }
        mpUI[ 69 ].setAutoDelete(false);
         
		mpUI[67].addChildSub( mpUI[68] );
		mpUI[67].addChildSub( mpUI[69] );
		
		//非表示
		if( actItem == 51 && (shopno & 0xf000) == 4096 &&  miShopMode == 1  )
		{
			mpUI[68].hide();
			mpUI[69].hide();
		}
		
		if( mpRect[0] != null ){
			SLFunc.ObjRelease(  mpRect[0] );
			mpRect[0] = null;
		}
        mpRect[0] = new SLRectView(
        		0,
        		mpUI[ 67 ].getCtrlView().getSize().y /2 -1,
                mpUI[ 67 ].getCtrlView().getSize().x - 2,
                2,
                SLColor.RGB( 255,255,255 ));
        mpRect[0].setAutoDelete(false);
        mpUI[ 67 ].addChildSub( mpRect[0] );
                
		setGrayAll( false );

		updateConnectView();

		mpUI[ 67 ].setTouchActionChild( false );
	}
	
	public void drawFukubikiReel(){
		int index1, index2, index3;
		mpFukubikiClip.visible();
       for(int i=0;i<3;i++){
           index1 = index[i]/1200%16;
           index2 = (int)((index[i]%1200)/100*2f);
           
           mpFukubikiUi[i].setCutIndex(FukubitiReelTbl[index1][i]);
           mpFukubikiUi[i].setPos(i*36,
                   -index2);   
           mpFukubikiUi[i].visible();
           
           if(index2 != 0){
               index3 = (index1+1)%16;
               mpFukubikiUi[i+3].setCutIndex(FukubitiReelTbl[index3][i]);
               mpFukubikiUi[i+3].setPos(i*36,
                       -index2+24);
               mpFukubikiUi[i+3].visible();           
           }else{
               mpFukubikiUi[i+3].hide();
           }
       }
      APP.mpMessage().drawflg = true;
	}

  	public void drawGoldMenu(){

		deleteUiAll();

		if(mpAzukeGold != null){
			SLFunc.ObjRelease( mpAzukeGold );
			mpAzukeGold = null;
		}
	        
		for(int i=0;i<mpGoldView.length;i++){
			mpGoldView[i] = new CUIImageView(new SLImageView(mpNumImg));
			mpGoldView[i].getView().setCutDataIndex(5, 3, 0);
		}

		mpUI[0] = createCtrlUi(12, 0,
				 				30,50, 40, 40, "", 0, false);
		  mpUI[0].getCtrlView().setTouchAction(false);
		mpGoldView[0].setPos(mpUI[0].getCtrlView().getSize().x / 2 - mpNumImg.getWidth()/5/2,
				mpUI[0].getCtrlView().getSize().x/ 2 - mpNumImg.getHeight()/3/2-1);
		mpUI[0].addChildSub(mpGoldView[0]);
		
		mpUI[1] = createCtrlUi(12, 0,
	  			70,50, 40,40, "", 0, false);
		mpUI[1].getCtrlView().setTouchAction(false);
		mpGoldView[1].setPos(mpUI[1].getCtrlView().getSize().x / 2 - mpNumImg.getWidth()/5/2,
				mpUI[1].getCtrlView().getSize().y/ 2 - mpNumImg.getHeight()/3/2-1);
		mpUI[1].addChildSub(mpGoldView[1]);		
		
		mpUI[2] = createCtrlUi(1, 0,
				100,54, 40, 40, "",0, false);
		mpUI[2].setFontSize(30.0f);
		
		for(int k=2;k<6;k++){
			int num = k-2;
			mpGoldView[k].setPos(num*30+15,2);
			if(k==5){
		        mpGoldView[k].getView().setCutData(
		                0.0f,
		                54.0f,
		                25.0f,
		                28.0f );
			}
			mpUI[2].addChildSub(mpGoldView[k]);
		}
		
		mpUI[5] = createCtrlUi(14,0,
				0,
				APP.mpMessage().mpTextView.getPos().y - 170,
				320,
				170,
				"",0,false);
		mpUI[5].setTouchActionChild(true);
		mpUI[5].getCtrlView().setTouchAction(false);
		APP.S_registView( 1,mpUI[5]);
		
		float w = APP.v().BACK_VIEW_W;
		mpUI[3] = createCtrlUi(2,0,
		                       320 - w - 10,
		                       mpUI[5].getCtrlView().getSize().y-APP.v().BACK_VIEW_H-10,
		                       w,
				               APP.v().BACK_VIEW_H,
				               getShopStr(21),
				               0,
				               true);
		mpUI[3].setTouchActionChild(true);
		
		mpUI[4] = createCtrlUi( 2,0,mpUI[3].getPos().x-10-50,mpUI[3].getPos().y,50,mpUI[3].getCtrlView().getSize().y, APP.gamedata().getTextEx( 121 ), 0 ,true);
		mpUI[4].setTouchActionChild(true);
		
		for(int i=0;i<5;i++){
			mpUI[ 5 ]. addChildSub( mpUI[ i ] );
		}
		
		mpAzukeGold = createCtrlUi(14,0,
				160,
				mpUI[5].getPos().y - mpGoldUi.getSize().y+3,
				160,
				mpGoldUi.getSize().y,
				"",
				0,false );

		mpUI[6] = createCtrlUi(1,0,10,8,0,0,getShopStr(10),0,false);
		
		mpUI[7] = createCtrlUi(1,2,
				mpAzukeGold.getCtrlView().getSize().x - 10,
				8,
				0,0,
				String.format("%dG",APP.mpPlayerData().azuke_gold * 1000),
				0,false);
		
		mpAzukeGold.addChildSub( mpUI[ 6 ] );
		mpAzukeGold.addChildSub( mpUI[ 7 ] );

		APP.S_registView( 0,mpAzukeGold );
		
		mpAzukeGold.getCtrlView().connectView(true,mpUI[5].getCtrlView());
		mpAzukeGold.getCtrlView().connectViewUpdate();

		mpUI[5].getCtrlView().connectViewUpdate();
	}

	public void
	drawBuyChara()
	{
		miPlayerNum = 0;

		String[] playerName = new String[10];
		String[] status = new String[10];
		String[] applyName = new String[10];
		SLVec2[] itemPos = new SLVec2[10];
		int[] uiFlg = new int[10];
		int num =0;             //登録キャラクタ数のカウントのに仕様

		float mw = APP.v().MAINUI_W;

		deleteUiAll();
		
		hideTextView();
		drawItemInfo2(false );    
		mpBackUi.setPage(0);
		
		for(int i=0;i<10;i++){
			playerName[i] = "";
			status[i] = "";
			applyName[i] = "";
			itemPos[i] = new SLVec2();
			itemPos[i].set(0,0);
			uiFlg[i] = 0;
		}

		int it = 0;

		boolean flaggg = false;  //テンプ 

		for(int i=0;i<10;i++){
            it = APP.mpPlayerData().item[playerno[0]][i];
            if(it > 0){
                if((it & 0x00000100) != 0){
                     int ap = it & 0x000000ff;
                     applyName[i] = APP.mpData().getMessageData( 7,ap,0 );
                     playerName[i] = APP.mpData().getMessageData( 7,ap,0 );
                     itemPos[i].set(APP.v().BACK_W/2-mw/2+((i<=4)?(0):APP.v().BACK_W),(i>=5?i-5:i)*21.0f+11);
                     uiFlg[i] = 16;

                     mpUI[i] = createCtrlUi(
                    		 				1,
                                             16,
                                             itemPos[i].x,
                                             itemPos[i].y,
                                             mw,
                                             16,
                                             applyName[i],2,
									         false); // アクティブアイテムでない
                     flaggg = true;

                 }else
                 {
                     applyName[i] = APP.mpData().getMessageData( 7,it&0x000000ff,0 );
                 }
                playerName[i] = applyName[i] + status[i];
                
                if(!flaggg){
 
	                itemPos[i].set(APP.v().BACK_W/2-mw/2+((i<=4)?(0):APP.v().BACK_W),(i>=5?i-5:i)*21.0f+11);
	                
                    applyName[i] = playerName[i];

                    uiFlg[i] = 0;
                    mpUI[i] = createCtrlUi(
                                                        1,
                                                        0,
                                                        itemPos[i].x,
                                                        itemPos[i].y,
                                                        mw,
                                                        16,
                                                        applyName[i],2,
													    false); // アクティブアイテムでない
                }
                flaggg = false;

                num++;
            }
		}
		 if(num >=6){
		    	mpBackUi.setPageMax(2,0.0f,0);
		    	mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, mpBackUi.getSize().y - 17);
		    }
		    else
		    {
				mpBackUi.setPageMax(1, 0.0f, 0);
		    }
		
		final float charawidth = 60;
		final float characell = charawidth+4;
		final float total = characell*3-4;
		final float charaleft = (APP.v().BACK_W - total) / 2;
		float cy = mpBackUi.getSize().y - 70;

		mpBackUi.setOffsetY(-70);
		mpBackUi.setClipOfs( 0,cy);
		mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y-70);
		if(mpBackUi.getPageMax()>1)
		{
			mpBackUi.createLRButton( 0 );
		}
		
		mpBackUi.setOffsetY(0);
		
		mpUI[ 73 ] = createCtrlUi( 3,
				0,
				0,
				cy,
				APP.v().BACK_W,
                APP.v().DATAUI_H,
                "", 0,false);
		mpBackUi.addChild( mpUI[ 73 ] );
		
		int num2 = 0;
		for(int i=76;i<79;i++){
			int chara = i - 76;
			if(APP.mpPlayerData().flg[chara]){
				mpUI[i] = createCtrlUi(8,0,charaleft + num2 * characell,cy+10, charawidth , 50,"",0,false);

				// 名前が枠に収まらない場合はフォントサイズを縮める
				float nameWidth = SLFunc.TextWidth(APP.mpPlayerData().name[chara], APP.DefaultFont());
				float tmpsize = 11.0f;
				if(nameWidth > 55.0f){
					tmpsize = 55.0f / APP.mpPlayerData().name[chara].length();
				}

				CCtrlView tmpuinme = createCtrlUi(1, 9,
						charawidth/2,
				        10,
						0,0,
						APP.mpPlayerData().name[chara],
						0, false);
				tmpuinme.setAutoDelete(true);
				tmpuinme.setFontSize(tmpsize);

				CUIImageView playFace = app.mpCommand.createCharImg(chara);
				playFace.setPos((charawidth - 20)/2,16);
				mpUI[i].addChildSub(playFace);
				mpUI[i].addChildSub(tmpuinme);
				mpBackUi.addChild(mpUI[i]);
				mpUI[i].setTouchActionChild(true);
				num2++;
			}
		}

		if( mpRect[0] != null ){
			SLFunc.ObjRelease( mpRect[0] );
			mpRect[0] = null;
		}
		setCharaGrayAll( false,0 );
		setGrayAll(false );
		if(mpUI[playerno[0] + 76].getCtrlView().isEndAnim() == true)
        {
			mpUI[playerno[0] + 76].setTouchActive();        
        }
		updateConnectView();
	}

	public void
	drawCharaUi( boolean init )
	{
		mpCharaBase.visible();
		mpCharaBase.setGray( false );
		int j = 0;
		for (int i=0; i< 3; i++ )
		{
			if(APP.mpPlayerData().flg[i])
			{
				createDataUi( i, j, init );
				j ++;
			}
		}

		updateConnectView();
	}
}
