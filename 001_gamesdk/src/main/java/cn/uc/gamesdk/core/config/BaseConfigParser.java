package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.global.GlobalVars;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 配置文件：优先读应用files目录下的文件(更新下发)，否则读assets中预置的文件
 */
public class BaseConfigParser
{

	/** The file under the files dir, else the asset, else null. */
	public InputStream openConfigStream(String filePath, String assetPath)
	{
		try
		{
			File file = new File(GlobalVars.context.getFilesDir(), filePath);
			if (file.isFile())
			{
				return new FileInputStream(file);
			}
			return GlobalVars.context.getAssets().open(assetPath);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
