/*
 * Builds GET URLs for a remote router page and a global menu page from shared static state. That
 * state covers app id, version name, Android id, encoded user name, device model, language,
 * registration tag and zone. init and setUserInfo must run before any builder, because every
 * builder reads the context and the user preferences. Only the user name and the links are encoded
 * in full; the Android id has just its spaces escaped, and other values are appended as they are.
 */
package com.soltarix.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.soltarix.android.utils.settings.Preferences;

import java.util.Locale;

public final class UrlUtils
{
	private static Preferences userInfo;
	private static String appId;
	private static Context appContext;
	private static String lastLink;
	/**
	 * Taken once when the class loads, so later changes to the default locale are not seen.
	 */
	private static String language = Locale.getDefault( ).getLanguage( );
	private static String routerUrl = "https://www.shop.example/remote_apps_interactions/router.php";
	private static String globalMenuUrl = "https://www.shop.example/remote_apps_interactions/common/globalmenu/index.php";
	private static String zone = "";

	private static String getVersionName( Context context )
	{
		PackageInfo pInfo = null;
		try
		{
			pInfo = context.getPackageManager( ).getPackageInfo( context.getPackageName( ) , 0 );
		}
		catch( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace( );
		}
		return pInfo.versionName;
	}

	public static void init( Context context )
	{
		appContext = context;
		// An id set earlier through setAppId is kept; otherwise the package name is used.
		if( appId == null )
			appId = appContext.getPackageName( );
	}

	public static void setAppId( String id )
	{
		appId = id;
	}

	public static void setLastLink( String link )
	{
		lastLink = ( link != null ) ? link : "";
	}

	public static void setUserInfo( Preferences user )
	{
		userInfo = user;
	}

	/**
	 * Moves the router and menu pages to another server; their paths stay.
	 */
	public static void setBaseUrl( String baseUrl )
	{
		// baseUrl is joined as given, so a base ending in a slash leaves two slashes before
		// remote_apps_interactions.
		routerUrl = baseUrl + "/remote_apps_interactions/router.php";
		globalMenuUrl = baseUrl + "/remote_apps_interactions/common/globalmenu/index.php";
	}

	public static void setZone( String s )
	{
		zone = s;
	}

	private static String getDeviceModel( )
	{
		// The three fields are joined without separators and spaces become dashes, so "abc", "Foo
		// Bar" and "Z 1" give "abcFoo-BarZ-1".
		return ( Build.DEVICE + Build.MANUFACTURER + Build.MODEL ).trim( ).replace( " " , "-" );
	}

	private static String getAndroidId( Context context )
	{
		// Only spaces are escaped here. The user name and the links are encoded whole.
		return Settings.Secure.getString( context.getContentResolver( ) , Settings.Secure.ANDROID_ID ).replace( " " , "%20" );
	}

	private static String getUserId( )
	{
		// A null user name gives an empty value.
		return ( userInfo.getUsername( ) != null ) ? Uri.encode( userInfo.getUsername( ) ) : "";
	}

	private static String registrationTag( boolean registered )
	{
		// An unregistered user leaves T empty.
		return ( registered ) ? "HWREG" : "";
	}

	public static String buildMenuUrl( )
	{
		StringBuilder url = new StringBuilder( globalMenuUrl );
		// Without a user name the U pair is empty but the ampersand before it stays, so the query
		// holds "&&Z=" before the zone.
		url
				.append( "?" )
				.append( "R=IAPMENU" )
				.append( "&" )
				.append( "A=" + appId )
				.append( "&" )
				.append( "V=" + getVersionName( appContext ) )
				.append( "&" )
				.append( "D=" + getAndroidId( appContext ) )
				.append( "&" )
				.append( ( userInfo.getUsername( ) != null ) ? ( "U=" + getUserId( ) ) : "" )
				.append( "&Z=" + zone );
		return url.toString( );
	}

	/**
	 * Registration, user management and message URLs carry the same parameters apart from the
	 * request code R and the message link L.
	 */
	public static String buildRegistrationUrl( )
	{
		return routerUrl + "?R=PRREGGM"
				+ "&A=" + appId
				+ "&V=" + getVersionName( appContext )
				+ "&D=" + getAndroidId( appContext )
				+ "&U=" + getUserId( )
				+ "&H=" + getDeviceModel( )
				+ "&O=Android"
				+ "&S=" + language
				+ "&T=" + registrationTag( userInfo.isRegistered( ) )
				+ "&Z=" + zone;
	}

	public static String buildUserManUrl( )
	{
		return routerUrl
				+ "?R=USERMAN"
				+ "&A=" + appId
				+ "&V=" + getVersionName( appContext )
				+ "&D=" + getAndroidId( appContext )
				+ "&U=" + getUserId( )
				+ "&H=" + getDeviceModel( )
				+ "&O=Android"
				+ "&S=" + language
				+ "&T=" + registrationTag( userInfo.isRegistered( ) )
				+ "&Z=" + zone;
	}

	public static String buildAccountUrl( String accountRelativeUrl )
	{
		// E and G are sent with empty values, as in "&E=&S=" followed by the language.
		return routerUrl
				+ "?R=IKSHOP"
				+ "&X=ACC"
				+ "&A=" + appId
				+ "&V=" + getVersionName( appContext )
				+ "&D=" + getAndroidId( appContext )
				+ "&E=" + "&S=" + language
				+ "&H=" + getDeviceModel( )
				+ "&O=Android"
				+ "&U=" + getUserId( )
				+ "&T=" + registrationTag( userInfo.isRegistered( ) )
				+ "&G=" + "&L=" + Uri.encode( accountRelativeUrl )
				+ "&Z=" + zone;
	}

	public static String buildAppShopUrl( String appShopRelativeUrl )
	{
		return routerUrl
				+ "?R=IKSHOP"
				+ "&X=APP"
				+ "&A=" + appId
				+ "&V=" + getVersionName( appContext )
				+ "&D=" + getAndroidId( appContext )
				+ "&E=" + "&S=" + language
				+ "&H=" + getDeviceModel( )
				+ "&O=Android"
				+ "&U=" + getUserId( )
				+ "&T=" + registrationTag( userInfo.isRegistered( ) )
				+ "&G=" + "&L=" + Uri.encode( appShopRelativeUrl )
				+ "&Z=" + zone;
	}

	public static String buildMessageUrl( )
	{
		// setLastLink stores an empty string in place of null.
		return routerUrl
				+ "?R=IAPPMSG"
				+ "&A=" + appId
				+ "&V=" + getVersionName( appContext )
				+ "&D=" + getAndroidId( appContext )
				+ "&U=" + getUserId( )
				+ "&H=" + getDeviceModel( )
				+ "&O=Android"
				+ "&S=" + language
				+ "&T=" + registrationTag( userInfo.isRegistered( ) )
				+ "&L=" + Uri.encode( lastLink )
				+ "&Z=" + zone;
	}
}
