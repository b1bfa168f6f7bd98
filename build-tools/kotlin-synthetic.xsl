<?xml version="1.0" encoding="UTF-8"?>
<!--
  Stand-in for the removed kotlin-android-extensions "synthetic" view accessors.
  For one layout file it writes a Kotlin file with one extension property per android:id:
    mode=main : package kotlinx.android.synthetic.main.<layout>       (Activity, support Fragment, Dialog)
    mode=view : package kotlinx.android.synthetic.main.<layout>.view  (View)
  Run by Ant's <xslt> task from pom.xml (filenameparameter gives the layout file name).
-->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:android="http://schemas.android.com/apk/res/android">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:param name="pkg"/>
  <xsl:param name="mode" select="'main'"/>
  <xsl:param name="file"/>
  <xsl:key name="byId" match="*[@android:id]" use="substring-after(@android:id, 'id/')"/>

  <xsl:variable name="layout" select="substring-before($file, '.xml')"/>

  <xsl:template match="/">
    <xsl:text>@file:Suppress("unused", "UNCHECKED_CAST", "NOTHING_TO_INLINE")&#10;</xsl:text>
    <xsl:text>package kotlinx.android.synthetic.main.</xsl:text><xsl:value-of select="$layout"/>
    <xsl:if test="$mode = 'view'">.view</xsl:if>
    <xsl:text>&#10;&#10;import </xsl:text><xsl:value-of select="$pkg"/><xsl:text>.R&#10;&#10;</xsl:text>
    <!-- one property per distinct id declared in this layout (not @android:id/...) -->
    <xsl:for-each select="//*[starts-with(@android:id, '@+id/') or starts-with(@android:id, '@id/')]
                             [generate-id() = generate-id(key('byId', substring-after(@android:id, 'id/'))[1])]
                             [local-name() != 'fragment']">
      <xsl:variable name="id" select="substring-after(@android:id, 'id/')"/>
      <xsl:variable name="type"><xsl:call-template name="type"/></xsl:variable>
      <xsl:choose>
        <xsl:when test="$mode = 'view'">
          <xsl:call-template name="prop">
            <xsl:with-param name="receiver" select="'android.view.View'"/>
            <xsl:with-param name="id" select="$id"/><xsl:with-param name="type" select="$type"/>
            <xsl:with-param name="expr" select="'findViewById'"/>
          </xsl:call-template>
        </xsl:when>
        <xsl:otherwise>
          <xsl:call-template name="prop">
            <xsl:with-param name="receiver" select="'android.app.Activity'"/>
            <xsl:with-param name="id" select="$id"/><xsl:with-param name="type" select="$type"/>
            <xsl:with-param name="expr" select="'findViewById'"/>
          </xsl:call-template>
          <xsl:call-template name="prop">
            <xsl:with-param name="receiver" select="'android.support.v4.app.Fragment'"/>
            <xsl:with-param name="id" select="$id"/><xsl:with-param name="type" select="$type"/>
            <xsl:with-param name="expr" select="'view!!.findViewById'"/>
          </xsl:call-template>
          <xsl:call-template name="prop">
            <xsl:with-param name="receiver" select="'android.app.Dialog'"/>
            <xsl:with-param name="id" select="$id"/><xsl:with-param name="type" select="$type"/>
            <xsl:with-param name="expr" select="'findViewById'"/>
          </xsl:call-template>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:for-each>
  </xsl:template>

  <xsl:template name="prop">
    <xsl:param name="receiver"/><xsl:param name="id"/><xsl:param name="type"/><xsl:param name="expr"/>
    <xsl:text>inline val </xsl:text><xsl:value-of select="$receiver"/><xsl:text>.`</xsl:text>
    <xsl:value-of select="$id"/><xsl:text>`: </xsl:text><xsl:value-of select="$type"/>
    <xsl:text>&#10;    get() = </xsl:text><xsl:value-of select="$expr"/>
    <xsl:text>&lt;android.view.View&gt;(R.id.</xsl:text><xsl:value-of select="$id"/>
    <xsl:text>) as </xsl:text><xsl:value-of select="$type"/><xsl:text>&#10;&#10;</xsl:text>
  </xsl:template>

  <!-- the class of a layout element, as kotlin-android-extensions typed it -->
  <xsl:template name="type">
    <xsl:variable name="n" select="local-name()"/>
    <xsl:choose>
      <xsl:when test="$n = 'view' and @class"><xsl:value-of select="@class"/></xsl:when>
      <xsl:when test="contains($n, '.')"><xsl:value-of select="$n"/></xsl:when>
      <xsl:when test="$n = 'include' or $n = 'merge'">android.view.View</xsl:when>
      <xsl:when test="$n = 'View' or $n = 'ViewGroup' or $n = 'ViewStub' or $n = 'SurfaceView' or $n = 'TextureView'">
        <xsl:text>android.view.</xsl:text><xsl:value-of select="$n"/>
      </xsl:when>
      <xsl:when test="$n = 'WebView'">android.webkit.WebView</xsl:when>
      <xsl:otherwise><xsl:text>android.widget.</xsl:text><xsl:value-of select="$n"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
